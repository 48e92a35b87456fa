/*
 * Connects JS to per-device MQTT sessions keyed by "productKey/deviceName". subscribe creates a
 * session only for a new key and starts forward, which feeds the session's send results into the
 * results map and sends its incoming messages to JS as events. subscribe and sendMessage both end
 * in reply, which waits for the send result that carries the request's id and settles the promise
 * from its code. sendMessage works only on a key that subscribe has already stored, and both maps
 * are emptied on module cleanup.
 */
package com.dratanex.rnmodule.communication

import com.dratanex.common.ext.launchCoroutine
import com.dratanex.device.mqtt.MqttDeviceMessageAction
import com.dratanex.device.mqtt.MqttDeviceSession
import com.dratanex.device.mqtt.MqttDeviceSessionRepository
import com.dratanex.device.mqtt.core.MqttRequest
import com.dratanex.device.mqtt.core.MqttSendResult
import com.dratanex.rnmodule.UGRNErrorCode
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import org.koin.core.component.get

/**
 * UGRNMQTTBridge - a cloud device's MQTT session (MqttDeviceSessionRepository, RTCX channel):
 * subscribe, property sets and service calls answered by the device's send results, and the
 * device's messages as events.
 */
class UGRNMQTTBridge(reactContext: ReactApplicationContext) : BaseRNBridge(reactContext) {

    override val logTag: String
        get() = MODULE_NAME

    override fun getName(): String = MODULE_NAME

    /**
     * Resolved from Koin through createLazyValue on first access, then reused for the module's
     * life.
     */
    private val sessionRepository: MqttDeviceSessionRepository by lazy { createLazyValue(this) }

    /** Sessions JS subscribed, by "productKey/deviceName". */
    private val sessions = ConcurrentHashMap<String, MqttDeviceSession>()

    /** Send results by request id, waited for by the call that sent the request. */
    private val results = ConcurrentHashMap<Int, CompletableDeferred<MqttSendResult>>()

    /**
     * Both productKey and deviceName must be present and not blank, otherwise the result is null.
     * For example, productKey "pk" with deviceName "d1" gives "pk/d1".
     */
    private fun ReadableMap.sessionKey(): String? {
        val productKey = getString("productKey")?.takeIf { it.isNotBlank() } ?: return null
        val deviceName = getString("deviceName")?.takeIf { it.isNotBlank() } ?: return null
        return "$productKey/$deviceName"
    }

    /** JS: subscribe({productKey, deviceName, iotId}); afterwards onMQTTMessageReceived events. */
    @ReactMethod
    fun subscribe(params: ReadableMap, promise: Promise) {
        val key = params.sessionKey()
        val iotId = params.getString("iotId")
        if (key == null || iotId.isNullOrBlank()) return promise.fail(UGRNErrorCode.PARAMETER_MISSING)
        // getOrPut builds and forwards a session only for a new key, so a repeated subscribe
        // reuses the stored session. The !! assertions hold because sessionKey has already checked
        // both strings.
        val session = sessions.getOrPut(key) {
            sessionRepository.createRtcxDeviceSession(params.getString("productKey")!!, params.getString("deviceName")!!, iotId)
                .also { forward(key, it) }
        }
        reply(session.subscribe(), promise)
    }

    /** JS: sendMessage({productKey, deviceName, action: "setProperty" | "callService", identifier, data}) */
    @ReactMethod
    fun sendMessage(params: ReadableMap, promise: Promise) {
        val session = params.sessionKey()?.let { sessions[it] }
            ?: return promise.fail(UGRNErrorCode.DEVICE_NOT_CONNECTED, "subscribe the device first")
        // Any other action name, and a missing one, rejects with PARAMETER_INVALID before anything
        // is sent.
        val action = when (params.getString("action")) {
            "setProperty" -> MqttDeviceMessageAction.SET_PROPERTY
            "callService" -> MqttDeviceMessageAction.CALL_SERVICE
            else -> return promise.fail(UGRNErrorCode.PARAMETER_INVALID, "action: ${params.getString("action")}")
        }
        // When an identifier is given, it is set on the session before the payload is sent.
        params.getString("identifier")?.let { session.updateParams(identifier = it) }
        // A missing data map becomes "{}". Otherwise its entries are written out as a JSON object;
        // for example, {power: 1} becomes {"power":1}.
        val payload = JSONObject(params.getMap("data")?.toHashMap().orEmpty()).toString()
        reply(session.sendDeviceMessage(payload, action), promise)
    }

    /** The session's send results (kept for the waiting calls) and messages (to JS). */
    private fun forward(key: String, session: MqttDeviceSession) {
        // UNDISPATCHED starts the collection immediately, inside subscribe's getOrPut. So the
        // collector is already in place before session.subscribe() sends the request.
        getModuleScope().launchCoroutine(start = CoroutineStart.UNDISPATCHED) {
            // Whichever side comes first creates the deferred. If a result arrives before reply
            // waits, it completes a new deferred here, and reply later finds it already done.
            session.sendResultsFlow.collect { results.getOrPut(it.requestId) { CompletableDeferred() }.complete(it) }
        }
        getModuleScope().launchCoroutine(start = CoroutineStart.UNDISPATCHED) {
            session.receiveMessagesFlow.collect { message ->
                emit(EVENT_MESSAGE, mapOf(
                    "device" to key,
                    "type" to message.type,
                    "identifier" to message.identifier,
                    "payload" to message.payload,
                    "extras" to message.extras,
                ))
            }
        }
    }

    /** Answers JS once the request's send result arrives: code 0 resolves, any other rejects. */
    private fun reply(request: MqttRequest, promise: Promise) {
        // A non-zero rc means the request was not accepted, so nothing is waited for.
        if (request.rc != 0) return promise.fail(UGRNErrorCode.DEVICE_OPERATION_FAILED, "rc ${request.rc}")
        getModuleScope().launchCoroutine {
            // Waits at most TIMEOUT_MS (15 000 ms). On timeout the result is null, and the promise
            // rejects with "no result".
            val result = withTimeoutOrNull(TIMEOUT_MS) {
                results.getOrPut(request.requestId) { CompletableDeferred() }.await()
            }
            // Removed on every outcome, so the entry for this id doesn't outlive its waiting call.
            results.remove(request.requestId)
            when {
                result == null -> promise.fail(UGRNErrorCode.DEVICE_OPERATION_FAILED, "no result")
                // Only code 0 resolves, with requestId and payload. For example, code 3 rejects
                // with "code 3".
                result.code == 0 -> promise.success(mapOf("requestId" to result.requestId, "payload" to result.payload))
                else -> promise.fail(UGRNErrorCode.DEVICE_OPERATION_FAILED, "code ${result.code}")
            }
        }
    }

    /**
     * Drops the stored sessions and pending deferreds, so a later subscribe creates and forwards a
     * new session.
     */
    override fun onModuleCleanup() {
        sessions.clear()
        results.clear()
    }

    companion object {
        private const val MODULE_NAME = "UGRNMQTTBridge"
        private const val EVENT_MESSAGE = "onMQTTMessageReceived"
        private const val TIMEOUT_MS = 15_000L

        /** The MQTT session repository, looked up on first use. */
        @JvmStatic
        fun createLazyValue(bridge: UGRNMQTTBridge): MqttDeviceSessionRepository = bridge.get()
    }
}
