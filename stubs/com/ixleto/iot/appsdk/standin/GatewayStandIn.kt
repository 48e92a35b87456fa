// Stand-in for the SDK's cloud HTTP gateway (API-gateway style signed POSTs), which cannot be had.
// A real HTTP server on the loopback address and a free port (JDK com.sun.net.httpserver). It checks
// what the gateway checks: the app key, Content-MD5, the timestamp window, nonce reuse and the
// x-ca-signature (HmacSHA256 over method, Accept, Content-MD5, Content-Type, Date, the headers named
// in x-ca-signature-headers and the path), then the iotToken of calls that need one. Accounts,
// tokens, devices, properties, regions and recordings live in memory. Answers are the SDK's JSON
// envelope {id, code, message, data}; a bad signature is HTTP 400 as the gateway answers it, a
// missing or expired token is code 30314. Like the cloud, it pushes a property change it accepted
// to the owner's signaling connections (through the in-memory signaling stand-in). A third-party
// login (an auth code from the app's OAuth server) is redeemed through [authCodes].
package com.ixleto.iot.appsdk.standin

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import rtcx.im.sdk.SigConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class GatewayStandIn(private val appKey: String, private val appSecret: String) : AutoCloseable {

    class Account(val userId: Long, val account: String, val password: String)
    class Session(val userId: Long, var expireAt: Long)
    class Device(val iotId: String, val productKey: String, val deviceName: String, val owner: Long,
                 var nickName: String?, var status: Int = 1, val productName: String = "Camera") {
        val properties = ConcurrentHashMap<String, Any?>()
        val events = CopyOnWriteArrayList<JSONObject>()
        val services = CopyOnWriteArrayList<JSONObject>()
        val records = CopyOnWriteArrayList<JSONObject>()
        /** Regions the device was in: name, from, until (null: still there). */
        val regions = CopyOnWriteArrayList(listOf(Triple("local", 0L, null as Long?)))
    }

    val region = "local"
    var tokenTtlMs = 3_600_000L
    private val accounts = ConcurrentHashMap<String, Account>()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val refreshTokens = ConcurrentHashMap<String, Long>()
    private val devices = ConcurrentHashMap<String, Device>()
    private val tsl = ConcurrentHashMap<String, JSONObject>()
    private val nonces = ConcurrentHashMap.newKeySet<String>()
    private val cloud: SigConnection by lazy { SigConnection.instance("", region, "cloud") }
    /** The app's OAuth server, where a third-party login's auth code is redeemed: code -> account (null: refused). */
    var authCodes: (String) -> String? = { null }
    /** Device entities by iotId: entity id -> {value}, as the entity get answers them. */
    val entities = ConcurrentHashMap<String, JSONObject>()
    /** Each request the stand-in accepted, by path (for checks). */
    val calls = CopyOnWriteArrayList<String>()

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        executor = Executors.newFixedThreadPool(4)
        createContext("/") { handle(it) }
        start()
    }

    /** host:port the stand-in listens on (what its data-center answer hands out as the gateway). */
    val hostPort: String get() = "${server.address.hostString}:${server.address.port}"

    fun addAccount(account: String, password: String): Long {
        val userId = 1000L + accounts.size
        accounts[account] = Account(userId, account, password)
        return userId
    }

    fun addDevice(account: String, productKey: String, deviceName: String, nickName: String? = null): Device {
        val owner = accounts.getValue(account).userId
        val device = Device(productKey + "_" + deviceName, productKey, deviceName, owner, nickName)
        devices[device.iotId] = device
        return device
    }

    fun setTsl(productKey: String, tslJson: String) {
        tsl[productKey] = JSON.parseObject(tslJson)
    }

    fun device(iotId: String): Device = devices.getValue(iotId)

    /** Makes a token issued earlier expire now. */
    fun expire(token: String) {
        sessions[token]?.expireAt = 0L
    }

    /** Pushes a device message (property change, events, status) to its owner's app connections. */
    fun push(device: Device, cmd: SignalingCmdDef, id: String, params: Map<String, Any?>) {
        val message = JSON.toJSONBytes(mapOf("id" to id, "method" to cmd.method, "productKey" to device.productKey,
            "deviceName" to device.deviceName, "params" to params + ("iotId" to device.iotId)))
        sessions.filterValues { it.userId == device.owner }.keys.forEach { token ->
            cloud.SendMessage(2, cmd.reqCmdId, cloud.GetNextMsgSequence(), token, message, 5000)
        }
    }

    override fun close() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val path = exchange.requestURI.path
            val headerError = checkHeaders(exchange, path, body)
            if (headerError != null) {
                exchange.responseHeaders.add("X-Ca-Error-Message", headerError)
                reply(exchange, 400, JSONObject().fluentPut("message", headerError))
                return
            }
            val payload = JSON.parseObject(body)
            val id = payload.getString("id")
            val params = payload.getJSONObject("params") ?: JSONObject()
            var userId: Long? = null
            if (path !in NO_AUTH) {
                val token = payload.getJSONObject("request")?.getString("iotToken")
                val session = token?.let { sessions[it] }
                if (session == null || session.expireAt < System.currentTimeMillis()) {
                    reply(exchange, 200, envelope(id, 30314, "token invalid", null))
                    return
                }
                userId = session.userId
            }
            calls.add(path)
            val (code, data) = route(path, params, userId, id)
            reply(exchange, 200, envelope(id, code, if (code == 200) "success" else "error", data))
        } catch (t: Throwable) {
            // Any exception, including an unknown path with no body or an unparsable JSON body,
            // becomes HTTP 500 with the exception text, not the envelope.
            reply(exchange, 500, JSONObject().fluentPut("message", t.toString()))
        }
    }

    private fun checkHeaders(exchange: HttpExchange, path: String, body: String): String? {
        val h = exchange.requestHeaders
        if (exchange.requestMethod != "POST") return "Invalid Method"
        if (h.getFirst("x-ca-key") != appKey) return "Invalid AppKey"
        val md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body.toByteArray(Charsets.UTF_8)))
        if (h.getFirst("Content-MD5") != md5) return "Invalid Content-MD5"
        val timestamp = h.getFirst("x-ca-timestamp")?.toLongOrNull() ?: return "Invalid Timestamp"
        if (Math.abs(System.currentTimeMillis() - timestamp) > 15 * 60 * 1000L) return "Invalid Timestamp"
        val nonce = h.getFirst("x-ca-nonce") ?: return "Invalid Nonce"
        val signedNames = h.getFirst("x-ca-signature-headers")?.split(",")?.filter { it.isNotEmpty() } ?: emptyList()
        if (!signedNames.map { it.lowercase() }.containsAll(listOf("x-ca-key", "x-ca-timestamp", "x-ca-nonce"))) {
            return "Invalid Signature Headers"
        }
        val sb = StringBuilder("POST\n")
        for (name in listOf("Accept", "Content-MD5", "Content-Type", "Date")) {
            sb.append(h.getFirst(name) ?: "").append('\n')
        }
        for (name in signedNames.sorted()) {
            sb.append(name).append(':').append(h.getFirst(name) ?: "").append('\n')
        }
        sb.append(path)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(appSecret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val expected = Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().toByteArray(Charsets.UTF_8)))
        if (h.getFirst("x-ca-signature") != expected) return "Invalid Signature"
        if (!nonces.add(nonce)) return "Nonce Used"
        return null
    }

    private fun route(path: String, p: JSONObject, userId: Long?, requestId: String): Pair<Int, Any?> {
        fun owned(): Device? = devices[p.getString("iotId")]?.takeIf { it.owner == userId }
        return when (path) {
            "/client/datacenter/get", "/client/datacenter/getByRegionId" -> 200 to JSONObject()
                .fluentPut("regionId", 1).fluentPut("timestamp", System.currentTimeMillis())
                .fluentPut("addresses", listOf(
                    mapOf("name" to "gateway", "domain" to hostPort, "protocol" to "http"),
                    mapOf("name" to "stun", "domain" to hostPort, "protocol" to "stun"),
                    mapOf("name" to "webH5", "domain" to hostPort, "protocol" to "http")))
            "/client/account/login" -> {
                // With the default authCodes, which answers null, every THIRD_LOGIN fails with
                // 30001 until a test assigns a redeemer.
                val account = if (p.getString("accountType") == "THIRD_LOGIN") authCodes(p.getString("password"))?.let { accounts[it] }
                    else accounts[p.getString("account")]?.takeIf { it.password == p.getString("password") }
                if (account == null) 30001 to null
                else 200 to issue(account.userId, account.account)
            }
            "/client/account/token/refresh" -> {
                // A refresh token is used up by removing it, and it never expires here, even
                // though issue() reports an expireTime 30 days ahead.
                val uid = refreshTokens.remove(p.getString("refreshToken"))
                if (uid == null) 30326 to null
                else 200 to issue(uid, accounts.values.first { it.userId == uid }.account)
            }
            "/client/account/logout" -> 200 to null
            "/client/uc/listBindingByAccount" -> {
                val list = devices.values.filter { it.owner == userId }.sortedBy { it.iotId }.map { deviceJson(it) }
                200 to JSONObject().fluentPut("pageNo", p.getIntValue("pageNo")).fluentPut("pageSize", p.getIntValue("pageSize"))
                    .fluentPut("total", list.size).fluentPut("data", list)
            }
            "/client/device/info" -> owned()?.let { 200 to deviceJson(it) } ?: (404 to null)
            "/client/thing/info/get" -> owned()?.let { 200 to deviceJson(it) } ?: (404 to null)
            "/client/thing/status/get" -> owned()?.let { 200 to JSONObject().fluentPut("status", it.status) } ?: (404 to null)
            "/client/thing/properties/get/all" -> owned()?.let { d ->
                200 to JSONObject().fluentPut("propertyMap", JSONObject().also { m ->
                    // One entry per lens; the stand-in's devices have one lens.
                    d.properties.forEach { (k, v) -> m[k] = listOf(JSONObject().fluentPut("value", v).fluentPut("time", System.currentTimeMillis())) }
                })
            } ?: (404 to null)
            "/client/thing/properties/set" -> owned()?.let { d ->
                val items = p.getJSONObject("items") ?: JSONObject()
                items.forEach { (k, v) -> d.properties[k] = v }
                // The device's report of the change reaches the cloud a moment after the set is answered.
                Thread { Thread.sleep(100); push(d, SignalingCmdDef.THING_PROPERTY_CHANGE, requestId, items) }.start()
                200 to null
            } ?: (404 to null)
            "/client/thing/service/invoke" -> owned()?.let { d ->
                d.services.add(p)
                // The invocation is only recorded in services and answered at once. Nothing
                // reaches a device, and no service reply or event follows.
                200 to JSONObject().fluentPut("identifier", p.getString("identifier"))
            } ?: (404 to null)
            "/client/thing/events/get" -> owned()?.let { d -> 200 to JSONArray(d.events.toList()) } ?: (404 to null)
            "/client/thing/tsl/getByProductKey" -> tsl[p.getString("productKey")]?.let { 200 to it } ?: (404 to null)
            "/client/device/entity/get" -> 200 to JSONObject().fluentPut("attributeMap", entities[p.getString("iotId")] ?: JSONObject())
            "/client/device/entity/save" -> 200 to null.also {
                val map = entities.getOrPut(p.getString("iotId")) { JSONObject() }
                p.getJSONArray("attributeList").forEach { a -> map[(a as JSONObject).getString("id")] = JSONObject().fluentPut("value", a.getString("value")) }
            }
            "/client/device/cloudstorage/current/get" -> 200 to null
            "/client/region/all" -> 200 to JSONObject().fluentPut("regionList",
                (devices.values.flatMap { d -> d.regions.map { it.first } } + region).distinct().map { regionJson(it) })
            "/client/thing/region/current" -> 200 to regionJson(owned()?.regions?.last()?.first ?: region)
            "/client/thing/region/history" -> 200 to JSONObject().fluentPut("regionList",
                (owned()?.regions ?: listOf(Triple(region, 0L, null))).map { (name, from, until) ->
                    regionJson(name).fluentPut("startTime", from).fluentPut("endTime", until)
                })
            "/client/signaling/services/assign", "/client/thing/signaling/services/assign" -> 200 to JSONObject()
                .fluentPut("addresses", JSON.toJSONString(listOf(mapOf("proto" to "tcp",
                    "ip" to server.address.hostString, "port" to server.address.port))))
                .fluentPut("region", region)
            "/client/vision/customer/record/query", "/client/vision/customer/event/query" -> owned()?.let { d ->
                val begin = p.getLongValue("beginTime")
                val end = p.getLongValue("endTime")
                val key = if (path.endsWith("record/query")) "recordFileList" else "eventList"
                200 to JSONObject().fluentPut(key, d.records.filter {
                    it.getLongValue("beginTime") < end && it.getLongValue("endTime") > begin
                })
            } ?: (404 to null)
            "/client/vision/customer/vod/geturl" -> owned()?.let { d ->
                200 to JSONObject().fluentPut("url", "http://$hostPort/vod/${d.iotId}/${p.getLongValue("beginTime")}")
            } ?: (404 to null)
            else -> 404 to null
        }
    }

    private fun issue(userId: Long, account: String): JSONObject {
        val token = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        sessions[token] = Session(userId, now + tokenTtlMs)
        refreshTokens[refresh] = userId
        return JSONObject().fluentPut("accessToken", token).fluentPut("userId", userId).fluentPut("appKey", appKey)
            .fluentPut("tenantId", 1).fluentPut("accessTokenCreateTime", now)
            .fluentPut("accessTokenExpireTime", now + tokenTtlMs).fluentPut("refreshToken", refresh)
            .fluentPut("expireTime", now + 30 * 24 * 3_600_000L).fluentPut("nickname", account)
            .fluentPut("account", account).fluentPut("regionId", 1)
    }

    private fun deviceJson(d: Device): JSONObject = JSONObject().fluentPut("iotId", d.iotId)
        .fluentPut("productKey", d.productKey).fluentPut("deviceName", d.deviceName).fluentPut("status", d.status)
        .fluentPut("owned", "1").fluentPut("gmtModified", 0L).fluentPut("region", region)
        .fluentPut("productName", d.productName).fluentPut("nickName", d.nickName).fluentPut("netType", "NET_WIFI")
        .fluentPut("sn", d.deviceName).fluentPut("nodeType", "DEVICE").fluentPut("thingType", "DEVICE")
        .fluentPut("gmtCreate", 0L)

    private fun regionJson(name: String = region): JSONObject = JSONObject().fluentPut("region", name).fluentPut("serviceAddresses", mapOf(
        "gateway" to mapOf("domain" to hostPort, "protocol" to "http"),
        "mqtt" to mapOf("domain" to hostPort, "protocol" to "tcp")))

    private fun envelope(id: String?, code: Int, message: String, data: Any?): JSONObject =
        JSONObject().fluentPut("id", id).fluentPut("code", code).fluentPut("message", message).fluentPut("data", data)

    private fun reply(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toJSONString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private companion object {
        val NO_AUTH = setOf("/client/datacenter/get", "/client/datacenter/getByRegionId", "/client/account/login",
            "/client/account/token/refresh")
    }
}
