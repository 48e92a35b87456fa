// Stand-in for the app's cloud HTTP API (the server behind com.dratanex.network.client.ApiClient,
// whose base URL is the selected environment's appUrl), which cannot be had here. A small real HTTP
// server (JDK com.sun.net.httpserver) on the loopback address and a free port, answering only the
// endpoints the sign-in, start and HTTP-client jobs call. Error codes are the ones the app's
// ErrorCodeMapper knows. Accounts, verification codes, sessions
// and tokens live in memory. Bodies marked X-Encrypt by the client arrive as {"data","sid"} with
// data RSA-encrypted (PKCS#1 v1.5) under the public key getSidInfo hands out; they are decrypted
// here. Access tokens expire after accessTtlMs, so the client's refresh path is exercised for real.
// It also stands in for the object storage the file-upload endpoints hand out URLs to: a PUT to
// /storage/... stores the bytes and answers their MD5 as ETag (multipart parts are joined on complete),
// a GET serves them. Profile updates (nickname, avatar key) need the sid getSidInfo handed out.
// Devices are bound to accounts (over Bluetooth, then over Wi-Fi with the device's license),
// listed per account, renamed and unbound by their account.
package com.dratanex.network.standin

import app.storage.KeyValueStore
import app.storage.write
import app.userdata.CountryEnKey
import app.userdata.CountryIdKey
import app.userdata.CountryKey
import app.userdata.EnvKey
import app.userdata.EnvListKey
import com.dratanex.care.domain.model.EnvData
import com.dratanex.iot.connect.utils.ErrorCodeMapper
import localconfig.LocalSystemConfig
import policy.PolicyStoreConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Cipher
import kotlin.random.Random

class BackendStandIn private constructor(private val server: HttpServer) {

    /** One request as it reached the server: path, headers (lower-case names), decrypted body. */
    data class Recorded(val method: String, val path: String, val headers: Map<String, String>, val body: String, val encrypted: Boolean)

    private class Account(val userId: String, val account: String, val countryCode: String, var password: String) {
        var nickName = account
        var pic = ""
    }
    /** One sign-in: [login] is shared by every token pair that refreshing it hands out. */
    private class Session(val userId: String, val expiresAt: Long, val login: String)

    val baseUrl: String = "http://${server.address.address.hostAddress}:${server.address.port}"

    /** Lifetime of an access token; a request with an older token gets code 100003. */
    @Volatile var accessTtlMs: Long = 30 * 60_000L

    val requests: MutableList<Recorded> = CopyOnWriteArrayList()

    /** The app release the version check reports (versionCode, versionName, fileUrl, changeList, upgradeMode); null: the caller's own version, mode 0. */
    @Volatile var appRelease: Map<String, Any?>? = null

    /** Published policy versions, by resource key ("privacy_policy", ...): sent in the env info, their page in the content detail. */
    val policyVersions: MutableMap<String, Int> = ConcurrentHashMap()

    /** The account-merge state the merge query answers (enabled, unifiedStatus, forceMerge). */
    /** The products `/app/v2/product/list` answers, in one product type (productCode, productName...). */
    @Volatile var products: List<Map<String, Any?>> = emptyList()

    @Volatile var mergeState: Map<String, Any?> = mapOf("enabled" to false, "unifiedStatus" to "Y", "forceMerge" to false)

    /** A newer app version the version check offers; null answers with the caller's own version. */
    @Volatile var latestVersionCode: Int? = null

    /** What getAppInfo answers for each platform ("rtcx": appKey, appSecret, oauthClientId, appGatewayDomain, sigDomain, authFlag). */
    val appInfo: MutableMap<String, Map<String, Any?>> = ConcurrentHashMap()

    private val authCodes = ConcurrentHashMap<String, String>()

    /** Bound devices by SN: the owner's user id and the record the device list answers. */
    private val boundDevices = ConcurrentHashMap<String, Pair<String, Map<String, Any?>>>()

    /** How many of the next Wi-Fi binds have their license refused (as a cloud whose license check fails). */
    @Volatile var licenseRefusals = 0

    /** Redeems (once) an auth code the OAuth authorize endpoint issued: the account it was issued to. */
    fun redeemAuthCode(code: String): String? = authCodes.remove(code)

    private val gson = Gson()
    private val keyPair: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val sid = "sid-" + UUID.randomUUID()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val codes = ConcurrentHashMap<String, String>()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val refreshTokens = ConcurrentHashMap<String, Session>()

    /** Files stored through the upload endpoints, by file key. */
    val storedFiles: MutableMap<String, ByteArray> = ConcurrentHashMap()
    /** Files larger than this are uploaded in parts of this size. */
    @Volatile var uploadChunkSize: Long = 5L * 1024 * 1024
    private class PendingUpload(val fileKey: String, val md5: String, val parts: MutableMap<Int, ByteArray> = ConcurrentHashMap())
    private val uploads = ConcurrentHashMap<String, PendingUpload>()

    /** The last verification code sent to [account] for [scene] (login, register, findPwd, updatePwd, destroy, revoke). */
    fun lastCode(scene: String, account: String): String? = codes["$scene:$account"]

    fun stop() = server.stop(0)

    /**
     * The app's environment setting, pointed at this server: a cached environment list holding
     * one environment whose appUrl is [baseUrl], selected. Write it before the environment
     * repository is first created (it reads the setting once).
     */
    fun selectAsEnvironment(countryId: String = "US") {
        val env = EnvData(countryEn = "Local", country = "Local server", phoneCode = "1", appUrl = baseUrl, countryId = countryId, iso3 = "LOC")
        EnvListKey.ENV_LIST.write(LocalSystemConfig.store, gson.toJson(listOf(env)))
        val store = KeyValueStore.of(PolicyStoreConfig.Default)
        EnvKey.ENV.write(store, env.appUrl)
        CountryKey.COUNTRY.write(store, env.country)
        CountryEnKey.COUNTRY_EN.write(store, env.countryEn)
        CountryIdKey.COUNTRY_ID.write(store, env.countryId)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod == "PUT" && path.startsWith("/storage/")) return store(ex, path)
        if (ex.requestMethod == "GET" && path.startsWith("/storage/")) return serve(ex, path)
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val (body, encrypted) = decrypt(raw)
        requests += Recorded(ex.requestMethod, path, headers, body, encrypted)
        val params = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: JsonObject()
        val answer: Any = try {
            route(path, params, query, headers["authorization"].orEmpty(), encrypted)
        } catch (e: Fail) {
            mapOf("code" to e.code, "msg" to e.message, "success" to false)
        }
        val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun store(ex: HttpExchange, path: String) {
        val query = ex.requestURI.rawQuery.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val bytes = ex.requestBody.readBytes()
        requests += Recorded("PUT", path, ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }, "", false)
        val key = path.removePrefix("/storage/")
        val upload = query["uploadId"]?.let { uploads[it] }
        if (upload != null) upload.parts[query["partNumber"]!!.toInt()] = bytes else storedFiles[key] = bytes
        ex.responseHeaders.add("ETag", "\"${md5(bytes)}\"")
        ex.sendResponseHeaders(200, -1)
    }

    /** Serves a stored file at the address its upload handed out (404 when none is stored). */
    private fun serve(ex: HttpExchange, path: String) {
        requests += Recorded("GET", path, emptyMap(), "", false)
        val bytes = storedFiles[path.removePrefix("/storage/")] ?: return ex.sendResponseHeaders(404, -1)
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun md5(bytes: ByteArray) = java.security.MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun preInfo(p: JsonObject): Any {
        val key = "files/${p.int("bizType")}/${UUID.randomUUID()}/${p.str("fileName")}"
        val address = "$baseUrl/storage/$key"
        if (p.get("fileSize").asLong <= uploadChunkSize) {
            return ok(mapOf("uploadStrategy" to 1, "fileKey" to key, "uploadUrl" to address, "fileAccessAddress" to address,
                "method" to "PUT", "headerList" to listOf(mapOf("fieldName" to "x-file-md5", "fieldValue" to p.str("fileMd5")))))
        }
        val uploadId = "up-" + UUID.randomUUID()
        uploads[uploadId] = PendingUpload(key, p.str("fileMd5"))
        return ok(mapOf("uploadStrategy" to 2, "fileKey" to key, "uploadId" to uploadId, "fileAccessAddress" to address, "chunkSize" to uploadChunkSize))
    }

    private fun signParts(p: JsonObject): Any {
        val uploadId = p.str("uploadId")
        val upload = uploads[uploadId] ?: throw Fail(100404, "no such upload")
        return ok(p.getAsJsonArray("partNumberList").map { it.asInt }.map { n ->
            mapOf("uploadId" to uploadId, "partNumber" to n, "uploadUrl" to "$baseUrl/storage/${upload.fileKey}?uploadId=$uploadId&partNumber=$n", "method" to "PUT")
        })
    }

    private fun complete(p: JsonObject): Any {
        val upload = uploads.remove(p.str("uploadId")) ?: throw Fail(100404, "no such upload")
        val out = java.io.ByteArrayOutputStream()
        for (part in p.getAsJsonArray("partList").map { it.asJsonObject }.sortedBy { it.int("partNumber") }) {
            val bytes = upload.parts[part.int("partNumber")] ?: throw Fail(100400, "part missing")
            if (md5(bytes) != part.str("etag")) throw Fail(100400, "etag mismatch")
            out.write(bytes)
        }
        if (md5(out.toByteArray()) != upload.md5) throw Fail(100400, "file md5 mismatch")
        storedFiles[upload.fileKey] = out.toByteArray()
        return ok(mapOf("fileKey" to upload.fileKey))
    }

    private class Fail(val code: Int, message: String) : Exception(message)

    private fun ok(data: Any?): Map<String, Any?> = mapOf("code" to 100000, "msg" to "success", "data" to data, "success" to true)

    private fun decrypt(raw: String): Pair<String, Boolean> {
        val json = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrNull() ?: return raw to false
        if (!json.has("sid") || !json.has("data")) return raw to false
        if (json["sid"].asString != sid) return "" to true
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keyPair.private) }
        return cipher.doFinal(Base64.getDecoder().decode(json["data"].asString)).toString(Charsets.UTF_8) to true
    }

    private fun route(path: String, p: JsonObject, query: Map<String, String>, auth: String, encrypted: Boolean): Any {
        val user = "/app/v1/user/"
        if (path.startsWith(user) && path !in plainPaths && !encrypted) throw Fail(100002, "request must be encrypted")
        return when (path) {
            "${user}security/getSidInfo" -> ok(mapOf("sid" to sid, "publicKey" to Base64.getEncoder().encodeToString(keyPair.public.encoded)))
            "${user}register/sendMobileCode" -> sendCode("register", p.str("mobile"), mustExist = false)
            "${user}register/sendEmailCode" -> sendCode("register", p.str("email"), mustExist = false)
            "${user}login/loginSendMobileCode" -> sendCode("login", p.str("mobile"), mustExist = true)
            "${user}login/emailCodeLoginSendMailCode" -> sendCode("login", p.str("email"), mustExist = true)
            "${user}safe/findPwdSendMobileCode" -> sendCode("findPwd", p.str("mobile"), mustExist = true)
            "${user}safe/findPwdSendMailCode" -> sendCode("findPwd", p.str("email"), mustExist = true)
            "${user}register/mobileRegister" -> register(p.str("mobile"), p.str("mobileCode"), p)
            "${user}register/emailRegister" -> register(p.str("email"), p.str("emailCode"), p)
            "${user}login/mobilePasswordLogin" -> passwordLogin(p.str("mobile"), p.str("password"))
            "${user}login/emailPasswordLogin" -> passwordLogin(p.str("email"), p.str("password"))
            "${user}login/mobileCodeLogin" -> codeLogin(p.str("mobile"), p.str("mobileCode"))
            "${user}login/emailCodeLogin" -> codeLogin(p.str("email"), p.str("emailCode"))
            "${user}safe/mobileFindPassword" -> findPassword(p.str("mobile"), p.str("mobileCode"), p.str("password"))
            "${user}safe/mailFindPassword" -> findPassword(p.str("email"), p.str("emailCode"), p.str("password"))
            "${user}security/refreshToken" -> refresh(query["refreshToken"].orEmpty())
            "${user}getUserInfo" -> ok(mapOf("userExtDto" to userInfo(accountOf(auth)), "userDto" to null))
            "${user}login/logout" -> { accountOf(auth); endLogin(sessions.getValue(auth).login); ok(null) }
            "/app/v1/system/country/list" -> ok(listOf(mapOf(
                "countryEn" to "Local", "country" to "Local", "phoneCode" to "86", "appUrl" to baseUrl,
                "countryId" to "CN", "iso3" to "CHN", "serverNodeCode" to "local")))
            "/app/v1/product/model/dratanex_home" -> ok(mapOf("productModelConfigDtoList" to listOf(
                mapOf("confKey" to "dratanex_home_website", "confValue" to "https://www.example.com"),
                mapOf("confKey" to "dratanex_home_mobile", "confValue" to "400-000-0000"),
                mapOf("confKey" to "dratanex_home_email", "confValue" to "service@example.com"),
                mapOf("confKey" to "account_merge_link", "confValue" to "$WEB_PAGES/account-merge"),
                mapOf("confKey" to "feedback_link", "confValue" to "$WEB_PAGES/feedback-h5/feedback")), "productModelResourceDtoList" to
                policyVersions.map { (key, version) -> mapOf("resourceKey" to key, "resourceId" to "res-$key", "resourceVersion" to version) }))
            "/app/v1/software/version/check_upgrade" -> ok(appRelease ?: latestVersionCode?.let { code ->
                mapOf("versionCode" to code, "versionName" to "9.$code", "fileUrl" to "$baseUrl/download/app.apk", "changeList" to "fixes", "upgradeMode" to 1)
            } ?: mapOf("versionCode" to p.int("versionCode"), "versionName" to p.str("versionName"), "upgradeMode" to 0))
            "/app/v1/system/file/upload-pre-info" -> { accountOf(auth); preInfo(p) }
            "/app/v1/system/file/multipart/upload-sign-url/batch" -> { accountOf(auth); signParts(p) }
            "/app/v1/system/file/multipart/complete-shard-file" -> { accountOf(auth); complete(p) }
            "${user}safe/updatePwdSendMobileCode", "${user}safe/updatePwdSendMailCode" -> sendCode("updatePwd", accountOf(auth).account, mustExist = true)
            "${user}safe/mobileUpdatePassword" -> updatePassword(accountOf(auth), p.str("mobileCode"), p.str("password"))
            "${user}safe/mailUpdatePassword" -> updatePassword(accountOf(auth), p.str("emailCode"), p.str("password"))
            "${user}safe/destoryUserSendCode" -> sendCode("destroy", accountOf(auth).account, mustExist = true)
            "${user}safe/revokeConsentSendCode" -> sendCode("revoke", accountOf(auth).account, mustExist = true)
            "${user}safe/destoryUser" -> accountOf(auth).let { a ->
                checkCode("destroy", a.account, p.str("code")); accounts.remove(a.account); sessions.remove(auth); ok(null) }
            "${user}safe/revokeConsent" -> { checkCode("revoke", accountOf(auth).account, p.str("code")); ok(null) }
            "${user}account/merge/expiry/query" -> { accountOf(auth); ok(mergeState) }
            "${user}updateUserInfo" -> accountOf(auth).let { a ->
                if (p.str("sid") != sid) throw Fail(100400, "sid is missing or unknown")
                p.str("nickName").takeIf { it.isNotEmpty() }?.let { a.nickName = it }
                p.str("pic").takeIf { it.isNotEmpty() }?.let { a.pic = it }
                ok(mapOf("code" to 100000, "msg" to "updated", "success" to true))
            }
            "/app/v2/product/list" -> ok(mapOf("productTypeList" to listOf(mapOf("productTypeName" to "Devices", "productList" to products))))
            "/app/v1/variety/getAppInfo" -> { accountOf(auth); ok(appInfo[query["platform"]] ?: throw Fail(100404, "no app info")) }
            "/app/v1/oauth/authorize" -> {
                val account = accountOf(auth)
                if (p.str("response_type") != "code" || appInfo.values.none { it["oauthClientId"] == p.str("client_id") }) {
                    throw Fail(100400, "unknown OAuth client")
                }
                val code = UUID.randomUUID().toString()
                authCodes[code] = account.account
                ok(mapOf("code" to code, "state" to p.str("state")))
            }
            "/app/v1/variety/bind" -> bind(accountOf(auth), p)
            "/app/v1/variety/deviceList" -> accountOf(auth).let { a -> ok(boundDevices.values.filter { it.first == a.userId }.map { it.second }) }
            "/app/v1/variety/unbind" -> accountOf(auth).let { a ->
                // Not (or no longer) one of the account's devices: 200050, which the app takes as already unbound.
                if (boundDevices[p.str("deviceUniqueCode")]?.first != a.userId) throw Fail(200050, "device already unbound")
                boundDevices.remove(p.str("deviceUniqueCode")); ok(true) }
            "/app/v1/variety/updateDeviceInfo" -> accountOf(auth).let { a ->
                val sn = p.str("deviceUniqueCode")
                val record = boundDevices[sn]?.takeIf { it.first == a.userId }?.second ?: throw Fail(100404, "no such device")
                boundDevices[sn] = a.userId to record + ("deviceName" to p.str("deviceName")); ok(null) }
            else -> if (path.startsWith("/app/v1/content/detail/res-")) {
                val key = path.removePrefix("/app/v1/content/detail/res-")
                ok(mapOf("contentVersionId" to (policyVersions[key] ?: throw Fail(100404, "no such content")),
                    "resources" to listOf(mapOf("url" to "$WEB_PAGES/policy/$key"))))
            } else throw Fail(100404, "no such endpoint: $path")
        }
    }

    private fun JsonObject.str(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()
    private fun JsonObject.int(name: String): Int = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0

    private fun sendCode(scene: String, account: String, mustExist: Boolean): Any {
        if (account.isBlank()) throw Fail(ACCOUNT_EMPTY, "account is empty")
        if (mustExist && !accounts.containsKey(account)) throw Fail(ACCOUNT_NOT_REGISTERED, "account not registered")
        if (!mustExist && accounts.containsKey(account)) throw Fail(ACCOUNT_EXISTS, "account already registered")
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes["$scene:$account"] = code
        println("[backend stand-in] $scene code for $account: $code")
        return ok(mapOf("code" to 100000, "msg" to "sent", "success" to true))
    }

    private fun checkCode(scene: String, account: String, code: String) {
        if (code.isBlank()) throw Fail(CODE_EMPTY, "verification code is empty")
        if (codes["$scene:$account"] != code) throw Fail(CODE_WRONG, "verification code is wrong")
        codes.remove("$scene:$account")
    }

    private fun register(account: String, code: String, p: JsonObject): Any {
        if (account.isBlank()) throw Fail(ACCOUNT_EMPTY, "account is empty")
        if (accounts.containsKey(account)) throw Fail(ACCOUNT_EXISTS, "account already registered")
        checkCode("register", account, code)
        if (p.str("password").isBlank()) throw Fail(PASSWORD_EMPTY, "password is empty")
        val created = Account("u" + (accounts.size + 1), account, p.str("countryCode"), p.str("password"))
        accounts[account] = created
        return ok(issue(created))
    }

    private fun passwordLogin(account: String, password: String): Any {
        if (account.isBlank()) throw Fail(ACCOUNT_EMPTY, "account is empty")
        if (password.isBlank()) throw Fail(PASSWORD_EMPTY, "password is empty")
        val found = accounts[account] ?: throw Fail(ACCOUNT_NOT_REGISTERED, "account not registered")
        if (found.password != password) throw Fail(PASSWORD_WRONG, "wrong account or password")
        return ok(issue(found))
    }

    private fun codeLogin(account: String, code: String): Any {
        val found = accounts[account] ?: throw Fail(ACCOUNT_NOT_REGISTERED, "account not registered")
        checkCode("login", account, code)
        return ok(issue(found))
    }

    private fun findPassword(account: String, code: String, password: String): Any {
        val found = accounts[account] ?: throw Fail(ACCOUNT_NOT_REGISTERED, "account not registered")
        checkCode("findPwd", account, code)
        if (password.isBlank()) throw Fail(PASSWORD_EMPTY, "password is empty")
        found.password = password
        return ok(mapOf("code" to 100000, "msg" to "password changed", "success" to true))
    }

    private fun updatePassword(account: Account, code: String, password: String): Any {
        checkCode("updatePwd", account.account, code)
        if (password.isBlank()) throw Fail(PASSWORD_EMPTY, "password is empty")
        account.password = password
        return ok(issue(account))
    }

    private fun refresh(refreshToken: String): Any {
        val login = refreshTokens.remove(refreshToken) ?: throw Fail(REFRESH_INVALID, "refresh token invalid")
        val found = accounts.values.first { it.userId == login.userId }
        return ok(issue(found, login.login))
    }

    /** Signing out ends the sign-in: its tokens, and those its refreshes handed out, stop working. */
    private fun endLogin(login: String) {
        sessions.values.removeIf { it.login == login }
        refreshTokens.values.removeIf { it.login == login }
    }

    /**
     * Binds a device to the account: over Bluetooth (connectType 1) the device is registered with
     * its RTCX triple; over Wi-Fi (2) its license signature must come from the MAC it was
     * registered with, and the encrypted license is handed back for the device.
     */
    private fun bind(account: Account, p: JsonObject): Any {
        val sn = p.str("deviceUniqueCode")
        val extra = p.getAsJsonObject("extra") ?: JsonObject()
        if (sn.isBlank()) throw Fail(700000, "illegal SN")
        val owner = boundDevices[sn]?.first
        if (owner != null && owner != account.userId) throw Fail(200302, "device bound by another account")
        val triple = mapOf("iotId" to "pkZc_$sn", "deviceName" to sn, "productKey" to "pkZc")
        var license = mapOf("encryptData" to "", "tempPublicKey" to "", "nonce" to "")
        if (extra.int("connectType") == 2) {
            val mac = boundDevices[sn]?.second?.get("deviceMac")
            val refused = licenseRefusals > 0
            if (refused) licenseRefusals--
            if (refused || mac != extra.str("mac") || extra.str("sign").isBlank() || extra.str("nonce").isBlank()) {
                throw Fail(200401, "license check failed")
            }
            license = mapOf("encryptData" to "lic-" + UUID.randomUUID(), "tempPublicKey" to "tpk-$sn", "nonce" to extra.str("nonce"))
        } else {
            boundDevices[sn] = account.userId to mapOf("productSerialNo" to p.str("productSerialNo"), "deviceUniqueCode" to sn,
                "deviceMac" to p.str("deviceMac"), "deviceName" to p.str("deviceName"), "deviceType" to p.str("deviceType"),
                "status" to 1, "bindTime" to System.currentTimeMillis(), "extra" to triple)
        }
        return ok(triple + license + mapOf("otaUri" to "$baseUrl/ota/$sn", "dratanexHost" to baseUrl))
    }

    private fun issue(account: Account, login: String = UUID.randomUUID().toString()): Map<String, Any?> {
        val token = "at-" + UUID.randomUUID()
        val refreshToken = "rt-" + UUID.randomUUID()
        sessions[token] = Session(account.userId, System.currentTimeMillis() + accessTtlMs, login)
        refreshTokens[refreshToken] = Session(account.userId, 0, login)
        return mapOf("token" to token, "refreshToken" to refreshToken, "userInfo" to userInfo(account))
    }

    private fun accountOf(token: String): Account {
        // A request sent without a token (the client's headers still hold the one from before
        // sign-in) is answered as an expired token, so the client refreshes it and retries.
        val session = sessions[token] ?: throw if (token.isEmpty()) Fail(TOKEN_EXPIRED, "token expired") else Fail(NOT_SIGNED_IN, "not signed in")
        if (System.currentTimeMillis() > session.expiresAt) throw Fail(TOKEN_EXPIRED, "token expired")
        return accounts.values.first { it.userId == session.userId }
    }

    private fun userInfo(a: Account) = mapOf(
        "userId" to a.userId, "nickName" to a.nickName, "pic" to a.pic, "countryCode" to a.countryCode,
        "account" to a.account, "realAccount" to a.account, "source" to 0,
    )

    companion object {
        const val TOKEN_EXPIRED = ErrorCodeMapper.TOKEN_EXPIRED
        const val REFRESH_INVALID = ErrorCodeMapper.REFRESH_INVALID
        const val NOT_SIGNED_IN = ErrorCodeMapper.NOT_SIGNED_IN
        const val ACCOUNT_EMPTY = ErrorCodeMapper.ACCOUNT_EMPTY
        const val PASSWORD_EMPTY = ErrorCodeMapper.PASSWORD_EMPTY
        const val CODE_EMPTY = ErrorCodeMapper.CODE_EMPTY
        const val CODE_WRONG = ErrorCodeMapper.CODE_WRONG
        const val PASSWORD_WRONG = ErrorCodeMapper.PASSWORD_WRONG
        const val ACCOUNT_NOT_REGISTERED = ErrorCodeMapper.ACCOUNT_NOT_REGISTERED
        const val ACCOUNT_EXISTS = ErrorCodeMapper.ACCOUNT_EXISTS

        /** Where the stand-in's web pages (policies, account merge) are said to live: a host on the app's allow-list. */
        const val WEB_PAGES = "https://page.devicecloud.example"

        /** User endpoints the client sends without X-Encrypt. */
        private val plainPaths = setOf(
            "/app/v1/user/security/getSidInfo", "/app/v1/user/security/refreshToken",
            "/app/v1/user/getUserInfo", "/app/v1/user/login/logout", "/app/v1/user/account/merge/expiry/query",
            "/app/v1/user/safe/updatePwdSendMobileCode", "/app/v1/user/safe/updatePwdSendMailCode",
            "/app/v1/user/safe/destoryUserSendCode", "/app/v1/user/safe/revokeConsentSendCode",
            "/app/v1/user/updateUserInfo",
        )

        /** Starts a server on the loopback address and a free port. */
        @JvmStatic
        fun start(): BackendStandIn {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val standIn = BackendStandIn(server)
            server.createContext("/") { ex ->
                try {
                    standIn.handle(ex)
                } catch (e: Exception) {
                    ex.sendResponseHeaders(500, -1)
                } finally {
                    ex.close()
                }
            }
            server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
            server.start()
            return standIn
        }
    }
}
