/*
 * Runs one signaling channel's life cycle and its message traffic. connect creates the connection
 * on an IO coroutine, sets its timing and logs in. The login callback goes through handleLogin
 * into onLogin, which moves connectStatus to CONNECTED or back to DISCONNECT and tells the
 * connection listeners. invokeThingService and sendMessageC2S use the next send sequence as the
 * JSON id and address the frame to productKey+deviceName. With a listener, sendMessageCallback
 * registers it once under method+id before sending, and onMessage routes the reply back by that
 * key. release drops the connection and every waiting key, and reset follows it with a fresh
 * connect.
 */
package com.ixleto.iot.appsdk.libsignaling.signaling

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.JsonUtils
import com.ixleto.iot.appsdk.libcommon.utils.ZipBase64Util
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SigCompressType
import com.ixleto.iot.appsdk.libsignaling.enums.SigConnectStatusEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingChannelModeItemEnum
import com.ixleto.iot.appsdk.libsignaling.enums.SignalingCmdDef
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetProtocol
import com.ixleto.iot.appsdk.libsignaling.enums.ThingMediaGetType
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingConnectionListener
import com.ixleto.iot.appsdk.libsignaling.hook.SignalingMsgSession
import com.ixleto.iot.appsdk.libsignaling.model.SignallingDeviceReqParams
import com.ixleto.iot.appsdk.libsignaling.model.SignallingReqSys
import com.ixleto.iot.appsdk.libsignaling.model.SignallingRsp
import com.ixleto.iot.appsdk.libsignaling.util.SignalingHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rtcx.im.sdk.ConnectParam
import rtcx.im.sdk.LoginCallback
import rtcx.im.sdk.Message
import rtcx.im.sdk.MessageCallback
import rtcx.im.sdk.SigConnection

/**
 * One signaling channel over a [SigConnection]: connect and log in with the channel's token, send
 * JSON requests and match each reply to its request on method+id, and re-emit pushed messages
 * (requests from the other side) on the channel's emitter under their method name — a service
 * invoke under "thing.service." + its identifier.
 * Compressed params ({compress, compressData}) are inflated before a message is handed on.
 */
abstract class AbstractSignalingProtocol : BaseSignaling(), SignalingMsgSession, IBaseProtocol, IDeviceProtocol {

    abstract fun clearCache()
    /**
     * Returning null means no connection can be made: connect then puts the status back to
     * DISCONNECT and reports onClose with code -1.
     */
    abstract fun createSignalingClient(): SigConnection?
    abstract override fun getCurrentChannel(): SignalingChannelModeItemEnum
    abstract fun getTAG(): String
    /**
     * Read by connect(appKey), and again each time the signaling library asks for a refreshed
     * token.
     */
    abstract fun getToken(): String

    fun logTag(): String = getTAG()

    /** Callers waiting for a reply, by method+id. */
    val pendingCallbacks = ConcurrentHashMap<String, OnResultListener<SignallingRsp>>()

    /**
     * Written from the connect coroutine and the login callback and read by callers on other
     * threads; only subclasses may set it.
     */
    @Volatile
    var connectStatus: SigConnectStatusEnum = SigConnectStatusEnum.DISCONNECT
        protected set

    /**
     * Null until the connect coroutine creates a connection, and null again after release;
     * disconnect keeps it, so a later reConnect reuses the same connection.
     */
    @Volatile
    protected var client: SigConnection? = null
    protected var appKey: String = ""
    protected var phoneMac: String? = ""
    /**
     * addIfAbsent keeps each listener at most once. Notifications iterate a snapshot, so a
     * listener may add or remove listeners while it is being notified.
     */
    private val connectionListeners = CopyOnWriteArrayList<SignalingConnectionListener>()

    override fun init(appKey: String, phoneMac: String?) {
        this.appKey = appKey
        this.phoneMac = phoneMac
    }

    override fun connect(appKey: String) = connect(appKey, getToken())

    override fun connect(appKey: String, token: String) = connect(appKey, token, false)

    override fun connect(appKey: String, token: String, destroy: Boolean) {
        // Releasing first clears the old connection and sets DISCONNECT, so the check below lets
        // the new connect through.
        if (destroy) release()
        // A call made while CONNECTING or CONNECTED does nothing, and the token passed with it is
        // not used.
        if (connectStatus != SigConnectStatusEnum.DISCONNECT) return
        this.appKey = appKey
        // Set before the coroutine starts, so a second connect made after this line returns at the
        // check above instead of creating a second connection.
        connectStatus = SigConnectStatusEnum.CONNECTING
        GlobalScope.launch(Dispatchers.IO) {
            val connection = createSignalingClient()
            if (connection == null) {
                IoTLogger.e(getTAG(), "connect: no signaling client")
                connectStatus = SigConnectStatusEnum.DISCONNECT
                notifyClose(-1, "no signaling address", false)
                return@launch
            }
            // Stored before login completes, so from here on getNextSendSeq takes its numbers from
            // this connection.
            client = connection
            connection.SetConnectParam(ConnectParam().apply {
                setConntectTimeoutSeconds(IoTUserInfoCenter.signalingConnectTimeout)
                setReconnectSeconds(IoTUserInfoCenter.signalingReconnectInterval)
                setHeartbeatSeconds(IoTUserInfoCenter.signalingHeartbeatInterval)
                setHeartbeatTimeoutCount(IoTUserInfoCenter.signalingHeartbeatTimeoutCount)
            })
            connection.SetMessageCallback(MessageCallback { conn, message -> onMessage(conn, message) })
            // Each refresh calls getToken again rather than reusing the token passed to connect.
            connection.SetOnRefreshToken { getToken() }
            val extra = SignalingHelper.generateExtraInfo(appKey, IoTCfgCenter.mobileUniqueId)
            // Only the result code and data reach onLogin; the connection and extra bytes of the
            // callback are dropped in handleLogin.
            connection.Login(token, extra.toByteArray(), LoginCallback { conn, code, data, extraData ->
                handleLogin(this@AbstractSignalingProtocol, conn, code, data, extraData)
            })
        }
    }

    private fun onLogin(code: Int, data: ByteArray?) {
        val message = data?.let { String(it) } ?: ""
        IoTLogger.i(getTAG(), "login code=$code $message")
        // Code 0 is the only success. Any other code ends with DISCONNECT and onClose marked
        // remote, with the login data as the reason.
        if (code == 0) {
            connectStatus = SigConnectStatusEnum.CONNECTED
            connectionListeners.forEach { it.onOpen(code, message) }
        } else {
            connectStatus = SigConnectStatusEnum.DISCONNECT
            notifyClose(code, message, true)
        }
    }

    private fun notifyClose(code: Int, reason: String, remote: Boolean) {
        connectionListeners.forEach { it.onClose(code, reason, remote) }
    }

    override fun disconnect() {
        // The connection object stays in client, so reConnect calls Reconnect on it rather than
        // building a new one.
        client?.DisConnect()
        connectStatus = SigConnectStatusEnum.DISCONNECT
        notifyClose(0, "disconnect", false)
    }

    /**
     * delay is in milliseconds. With no connection object, a full connect runs with a fresh token
     * from getToken; otherwise the library reconnects the existing one. connectStatus is not
     * changed here.
     */
    override fun reConnect(delay: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            if (delay > 0) delay(delay)
            val connection = client
            if (connection == null) connect(appKey) else connection.Reconnect()
        }
    }

    override fun release() {
        val connection = client
        // Cleared before Destroy, so a send or sequence request racing with release finds no
        // connection rather than a destroyed one.
        client = null
        connection?.Destroy()
        // Only a live or pending connection reports onClose here, so release after disconnect does
        // not notify the listeners a second time.
        if (connectStatus != SigConnectStatusEnum.DISCONNECT) {
            connectStatus = SigConnectStatusEnum.DISCONNECT
            notifyClose(0, "release", false)
        }
        // Unregisters every waiting method+id key before the map is emptied.
        pendingCallbacks.keys.forEach { off(it) }
        pendingCallbacks.clear()
    }

    override fun reset(code: ResetSignalCodeEnum) {
        IoTLogger.i(getTAG(), "reset $code")
        release()
        // release has just set DISCONNECT, so this connect passes its status check and logs in
        // again with a token from getToken.
        connect(appKey)
    }

    override fun addConnectionMessageListener(listener: SignalingConnectionListener): Boolean =
        connectionListeners.addIfAbsent(listener)

    override fun removeConnectionMessageListener(listener: SignalingConnectionListener): Boolean =
        connectionListeners.remove(listener)

    /**
     * Falls back to SignalingHelper's sequence when there is no connection yet.
     */
    override fun getNextSendSeq(): Long = client?.GetNextMsgSequence() ?: SignalingHelper.getUniqueSeq()

    override fun sendMessage(directionId: Int, cmdId: Int, sendSeq: Long, dstUserId: String, data: ByteArray, timeoutMs: Int) {
        val connection = client
        // The frame is dropped with only a log line; no listener is called from here.
        if (connection == null) {
            IoTLogger.e(getTAG(), "sendMessage without connection cmd=$cmdId dst=$dstUserId")
            return
        }
        connection.SendMessage(directionId, cmdId, sendSeq, dstUserId, data, timeoutMs)
    }

    override fun sendMessageCallback(
        compressAck: Int, directionId: Int, cmdId: Int, sendSeq: Long, dstUserId: String,
        data: ByteArray, timeoutMs: Int, eventKey: String, onResultListener: OnResultListener<SignallingRsp>
    ) {
        // The listener is registered before the frame goes out, so a reply that arrives at once
        // already finds its key in onMessage.
        pendingCallbacks[eventKey] = onResultListener
        once(
            eventKey,
            SendMessageCallbackListener(cmdId, onResultListener, this, eventKey),
            SendMessageCallbackTimeoutTask(timeoutMs, onResultListener, this, eventKey)
        )
        sendMessage(directionId, cmdId, sendSeq, dstUserId, data, timeoutMs)
    }

    /** Called with each reply before the caller gets it: inflates compressed reply data. */
    fun handleResponse(cmdId: Int, rsp: SignallingRsp) {
        // Data that is not a map, including null, is left alone and the reply is not logged.
        val data = rsp.data as? Map<*, *> ?: return
        // Only data such as {compress: ZIP_BASE64 type, compressData: "..."} is replaced, by the
        // JSON decompressed from compressData; any other map is kept as it is.
        if (data["compress"] == SigCompressType.ZIP_BASE64.type) {
            rsp.data = JsonUtils.parseJson(ZipBase64Util.decompress(data["compressData"] as? String))
        }
        IoTLogger.d(getTAG(), "response cmd=$cmdId ${rsp.method} ${rsp.id} code=${rsp.code}")
    }

    private fun onMessage(conn: SigConnection, message: Message) {
        // Messages with no data, data that does not parse as JSON or no method are dropped without
        // a log line.
        val json = JsonUtils.parseJson(message.data?.let { String(it) }) ?: return
        val method = json.getString("method") ?: return
        val id = json.getString("id") ?: ""
        // A "code" key marks a reply to one of this side's requests; a message without one is a
        // request pushed from the other side.
        if (json.containsKey("code")) {
            val rsp = SignallingRsp(id, json.getInteger("code"), method, json.getString("message"), json["data"])
            // method + id is the key sendMessageCallback registered. Thus a reply with method
            // "thing.service.LivePreConnect" and id "42" reaches the listener waiting on
            // "thing.service.LivePreConnect42".
            if (!emit(method + id, rsp)) {
                IoTLogger.w(getTAG(), "reply with no waiting request $method $id")
            }
            return
        }
        val request = SignallingDeviceReqParams(id, method, inflateParams(json.getJSONObject("params")),
            json.getObject("sys", SignallingReqSys::class.java)).apply {
            productKey = json.getString("productKey")
            deviceName = json.getString("deviceName")
            // getIntValue yields 0 when lensId is missing.
            lensId = json.getIntValue("lensId")
        }
        // SignalingMsgMgr sees the request before the listeners on this channel's emitter, which
        // get it with the raw message.
        SignalingMsgMgr.notifyMessage(request, message)
        emit(method, request, message)
    }

    private fun inflateParams(params: JSONObject?): Map<String, Any?>? {
        // Params without the ZIP_BASE64 marker, and null params, are returned unchanged.
        if (params != null && params["compress"] == SigCompressType.ZIP_BASE64.type) {
            return JsonUtils.parseJson(ZipBase64Util.decompress(params.getString("compressData")))
        }
        return params
    }

    /**
     * Turns the address list the server assigned (a JSON array of {proto, ip, port}) into the
     * configuration the signaling library connects with.
     */
    fun buildSignalingConfig(addresses: String): String {
        // The address list is parsed and sent on as an array, next to this channel's appKey and
        // the mobile unique id as clientUniqueKey.
        return JsonUtils.toJsonString(mapOf(
            "addresses" to JsonUtils.parseArray(addresses),
            "appKey" to appKey,
            "clientUniqueKey" to IoTCfgCenter.mobileUniqueId
        ))
    }

    override fun invokeThingService(
        compressAck: Int, productKey: String, deviceName: String, lensId: Int, identifier: String,
        params: Map<String, Any?>?, onResultListener: OnResultListener<SignallingRsp>?, timeout: Int?
    ) {
        val def = SignalingCmdDef.THING_SERVICE_INVOKE
        // The sequence is used twice: as the frame's sequence and, as a string, as the JSON id.
        // Invoking LivePreConnect at sequence 42 gives method "thing.service.LivePreConnect" and
        // id "42".
        val seq = getNextSendSeq()
        // The sys part says whether a reply is wanted: 1 with a listener and 0 without. It also
        // carries compressAck.
        @Suppress("UNCHECKED_CAST")
        val req = buildSignallingReqParams(productKey, deviceName, lensId, seq.toString(), def.method + identifier,
            params as Map<String, Any>?, SignallingReqSys(if (onResultListener != null) 1 else 0, compressAck))
        val data = JsonUtils.toJsonString(req).toByteArray()
        // Devices are addressed by productKey and deviceName joined with no separator.
        val dst = productKey + deviceName
        if (onResultListener == null) {
            // Without a listener the frame is sent with no reply tracking; a null timeout becomes
            // 30000 ms here and below.
            sendMessage(1, def.reqCmdId, seq, dst, data, timeout ?: 30000)
        } else {
            sendMessageCallback(compressAck, 1, def.reqCmdId, seq, dst, data, timeout ?: 30000,
                req.method + req.id, onResultListener)
        }
    }

    override fun sendMessageC2S(
        productKey: String, deviceName: String, lensId: Int, signalingCmdDef: SignalingCmdDef,
        params: Map<String, Any?>?, listener: OnResultListener<SignallingRsp>?
    ) {
        val seq = getNextSendSeq()
        @Suppress("UNCHECKED_CAST")
        val req = buildReqParams(productKey, deviceName, lensId, seq.toString(), signalingCmdDef.method, params as Map<String, Any>?)
        val data = JsonUtils.toJsonString(req).toByteArray()
        if (listener == null) {
            // Unlike invokeThingService, this path sends no sys part and uses a fixed 20000 ms
            // timeout; the reply key is built with compressAck 0.
            sendMessage(1, signalingCmdDef.reqCmdId, seq, productKey + deviceName, data, 20000)
        } else {
            sendMessageCallback(0, 1, signalingCmdDef.reqCmdId, seq, productKey + deviceName,
                data, 20000, req.method + req.id, listener)
        }
    }

    override fun getMediaInfo(
        productKey: String, deviceName: String, lensId: Int, playType: ThingMediaGetType,
        protocolEnum: ThingMediaGetProtocol, sdp: String, stream: String?, streamChannelId: Int?,
        videoCodec: String, audioCodec: String, onResultListener: OnResultListener<SignallingRsp>
    ) {
        // The constructed object is not kept. It is given this protocol and the listener, and the
        // request and its reply go through it.
        MediaInfoCoroutine(playType, protocolEnum, videoCodec, audioCodec, stream, streamChannelId, sdp,
            this, productKey, deviceName, lensId, onResultListener)
    }

    companion object {
        @JvmStatic
        fun handleLogin(protocol: AbstractSignalingProtocol, sigConnection: SigConnection?, code: Int, data: ByteArray?, extraData: ByteArray?) {
            protocol.onLogin(code, data)
        }

        /** The order `app.sort.SortComparator` kind 1 sorts by: the items' own (natural) order. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun compareItems(protocol: AbstractSignalingProtocol, first: Any?, second: Any?): Int =
            compareValues(first as Comparable<Any>?, second as Comparable<Any>?)
    }
}
