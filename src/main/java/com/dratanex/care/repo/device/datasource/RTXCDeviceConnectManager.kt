/*
 * Keeps MQTT subscriptions for cloud devices in step with the device list and routes requests and
 * pushes through them. updateDeviceSubscriptions compares the list with the subscriptions map.
 * subscribe creates a session, starts collectors for its send results and pushed messages, then
 * sends the subscribe request and completes the device's ready deferred with the outcome. Every
 * property, status or service call first waits on that deferred, then sends its request and waits
 * for the send result with the matching request id. Pushed messages become event-listener calls
 * tagged with the device's iotId.
 */
package com.dratanex.care.repo.device.datasource

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dratanex.care.repo.LocaleManager
import com.dratanex.device.data.RTCXStatus
import com.dratanex.device.mqtt.MqttDeviceSessionRepository
import com.dratanex.device.mqtt.adapter.rtcx.RtcxMqttAdapterKey
import com.dratanex.device.mqtt.adapter.rtcx.RtcxMqttExtraKey
import com.dratanex.device.mqtt.adapter.rtcx.RtcxMqttRequests
import com.dratanex.device.mqtt.adapter.rtcx.RtcxMqttSdkAdapter
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttReceiveMessage
import com.dratanex.device.mqtt.core.MqttSendRequest
import com.dratanex.device.mqtt.core.MqttSendResult
import com.dratanex.device.mqtt.core.isMqttSuccess
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import extra.DeviceExtraCloud
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeoutException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging.AppLogger
import org.koin.core.annotation.Single

/**
 * The connections of the account's cloud (RTCX) devices: one MQTT device session per subscribed
 * device over the RTCX panel adapter (installed in [manager] on first use). Each session's pushes go
 * to the event listeners; property, status and service requests are answered by the session's
 * send results.
 */
@Single
class RTXCDeviceConnectManager(
    private val manager: MqttAppManager,
    private val sessionRepository: MqttDeviceSessionRepository,
) {
    /**
     * SupervisorJob keeps one failed request or collector from cancelling the others. The
     * callbacks given to setDeviceProperties and invokeDeviceService run in this IO scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * An entry exists from the moment subscribe starts, before the cloud confirms it, and
     * unsubscribe removes it at once.
     */
    private val subscriptions = ConcurrentHashMap<String, DeviceSubscriptionInfo>()
    /** Completes with the subscribe outcome of each subscribed iotId; requests wait for it. */
    private val ready = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()
    /** Send results by request id; whichever comes first (result or waiter) creates the entry. */
    private val results = ConcurrentHashMap<Int, CompletableDeferred<MqttSendResult>>()
    /**
     * Copy-on-write sets let listeners add or remove themselves during a notification. Removal
     * needs the same lambda instance that was added, and adding one instance twice keeps a single
     * entry.
     */
    private val subscriptionListeners = CopyOnWriteArraySet<(String, SubscriptionEvent) -> Unit>()
    private val eventListeners = CopyOnWriteArraySet<(String, SubscribeEventTypeEnum, JSONObject) -> Unit>()
    @Volatile
    private var adapterInstalled = false

    fun addSubscriptionListener(listener: (String, SubscriptionEvent) -> Unit) {
        subscriptionListeners += listener
    }

    fun removeSubscriptionListener(listener: (String, SubscriptionEvent) -> Unit) {
        subscriptionListeners -= listener
    }

    fun addEventListener(listener: (String, SubscribeEventTypeEnum, JSONObject) -> Unit) {
        eventListeners += listener
    }

    fun removeEventListener(listener: (String, SubscribeEventTypeEnum, JSONObject) -> Unit) {
        eventListeners -= listener
    }

    /** The iotIds of the devices subscribed now. */
    fun getSubscribedDeviceIds(): Set<String> = subscriptions.keys.toSet()

    /** Subscribes the listed devices not subscribed yet and unsubscribes the ones no longer listed. */
    fun updateDeviceSubscriptions(devices: List<DeviceExtraCloud>) {
        // Devices missing an iotId, productKey or deviceName are skipped. When iotIds repeat,
        // associateBy keeps the last device.
        val wanted = devices.filter {
            !it.iotId.isNullOrBlank() && !it.productKey.isNullOrBlank() && !it.deviceName.isNullOrBlank()
        }.associateBy { it.iotId!! }
        // Example: with {A, B} subscribed and a list of {B, C}, A is unsubscribed and C
        // subscribed. B is left alone even if its productKey or deviceName changed.
        subscriptions.keys.filter { it !in wanted }.forEach(::unsubscribe)
        wanted.filterKeys { !subscriptions.containsKey(it) }.forEach { (iotId, device) ->
            subscribe(iotId, device.productKey!!, device.deviceName!!)
        }
    }

    /** Writes the properties; [callback] gets (success, the failure's message). */
    fun setDeviceProperties(iotId: String, properties: Map<String, Any?>, callback: (Boolean, String?) -> Unit) {
        scope.launch {
            // Success ignores the answer's payload. A failure from any stage (not subscribed,
            // subscription failed, refused, timed out, error code) reaches callback with its
            // message.
            request(iotId, REQUEST_TIMEOUT) { RtcxMqttRequests.setProperties(it.productKey, it.deviceName, JSON.toJSONString(properties)) }
                .fold({ callback(true, null) }, { callback(false, it.message) })
        }
    }

    /** Calls the service; [callback] gets (success, the answer's payload or Unit, the failure's message). */
    fun invokeDeviceService(iotId: String, service: String, parameters: Map<String, Any>, callback: (Boolean, Any?, String?) -> Unit) {
        scope.launch {
            request(iotId, REQUEST_TIMEOUT) {
                // A null payload on success is passed as Unit, so a success never carries null.
                RtcxMqttRequests.callService(it.productKey, it.deviceName, service, JSON.toJSONString(parameters))
            }.fold({ callback(true, it ?: Unit, null) }, { callback(false, null, it.message) })
        }
    }

    /** The device's properties by identifier (the first lens' value of each). */
    suspend fun getDeviceProperties(iotId: String): Result<Map<String, Any?>> =
        request(iotId, REQUEST_TIMEOUT) { RtcxMqttRequests.getProperties(it.productKey, it.deviceName) }
            .mapCatching { payload ->
                val data = dataOf(payload)
                (data.getJSONObject("propertyMap") ?: data).mapValues { (_, value) -> propertyValue(value) }
            }

    /**
     * Missing time or status fields read as 0 through fastjson's getLongValue and getIntValue. A
     * payload that fails to parse becomes a failed Result through mapCatching.
     */
    suspend fun getDeviceStatus(iotId: String): Result<RTCXStatus> =
        request(iotId, REQUEST_TIMEOUT) { RtcxMqttRequests.getStatus(it.productKey, it.deviceName) }
            .mapCatching { payload ->
                val data = dataOf(payload)
                RTCXStatus(data.getLongValue("time"), data.getIntValue("status"))
            }

    /** The data of a gateway answer the SDK hands on whole ({code, data, ...}). */
    private fun dataOf(payload: String?): JSONObject =
        (JSON.parseObject(payload.orEmpty()) ?: JSONObject()).let { it.getJSONObject("data") ?: it }

    /**
     * Example: [{"value": 3, "time": 1}] unwraps to 3; [] gives null; an object without a "value"
     * key is returned whole.
     */
    private fun propertyValue(value: Any?): Any? = when (value) {
        is JSONArray -> propertyValue(value.firstOrNull())
        is JSONObject -> if (value.containsKey("value")) value["value"] else value
        else -> value
    }

    /**
     * The flag is set even when installation fails, so a failure is logged once and not retried.
     */
    private fun installAdapter() = synchronized(this) {
        if (!adapterInstalled) {
            manager.installAdapter(RtcxMqttAdapterKey.RTCX, RtcxMqttSdkAdapter(LocaleManager.app))
                .onFailure { AppLogger.w(TAG, "RTCX adapter: ${it.message}") }
            adapterInstalled = true
        }
    }

    private fun subscribe(iotId: String, productKey: String, deviceName: String) {
        installAdapter()
        val session = sessionRepository.createRtcxDeviceSession(productKey, deviceName, iotId)
        // Stored before anything is sent, so requests made meanwhile wait for the outcome instead
        // of failing.
        val subscribed = CompletableDeferred<Boolean>().also { ready[iotId] = it }
        // Both collectors are registered before the first request is sent (no result is missed).
        val eventJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // The result collector is a child of eventJob, so cancelling eventJob stops both
            // collectors.
            launch(start = CoroutineStart.UNDISPATCHED) {
                session.sendResultsFlow.collect { resultOf(it.requestId).complete(it) }
            }
            session.receiveMessagesFlow.collect { onMessage(iotId, it) }
        }
        val info = DeviceSubscriptionInfo(session, productKey, deviceName, iotId, eventJob, System.currentTimeMillis())
        // Stored before the subscribe request goes out, so request can find the device and then
        // wait on ready.
        subscriptions[iotId] = info
        scope.launch {
            val result = send(info, REQUEST_TIMEOUT, RtcxMqttRequests.deviceSubscribe(productKey, deviceName))
            // remove(iotId, info) only succeeds while this subscription is still the stored one.
            // If unsubscribe already took it, cleanup is left to unsubscribe.
            if (result.isFailure && subscriptions.remove(iotId, info)) {
                ready.remove(iotId, subscribed)
                info.eventJob.cancel()
                sessionRepository.releaseDevice(info.session.identity)
            }
            // Completed after cleanup, so a waiter that sees false finds the device already
            // removed.
            subscribed.complete(result.isSuccess)
            AppLogger.i(TAG, "subscribe $iotId: $result")
            notifySubscription(iotId, if (result.isSuccess) SubscriptionEvent.SUBSCRIBED else SubscriptionEvent.SUBSCRIPTION_FAILED)
        }
    }

    private fun unsubscribe(iotId: String) {
        val info = subscriptions.remove(iotId) ?: return
        // Requests already waiting on the removed deferred keep waiting until the subscribe
        // outcome arrives or their timeout runs out.
        ready.remove(iotId)
        scope.launch {
            val result = send(info, REQUEST_TIMEOUT, RtcxMqttRequests.deviceUnsubscribe(info.productKey, info.deviceName))
            // The session is released whether or not the unsubscribe request succeeded.
            info.eventJob.cancel()
            sessionRepository.releaseDevice(info.session.identity)
            notifySubscription(iotId, if (result.isSuccess) SubscriptionEvent.UNSUBSCRIBED else SubscriptionEvent.UNSUBSCRIPTION_FAILED)
        }
    }

    private fun notifySubscription(iotId: String, event: SubscriptionEvent) =
        subscriptionListeners.forEach { it(iotId, event) }

    private fun onMessage(iotId: String, message: MqttReceiveMessage) {
        // Messages without an event type, or with a name not in SubscribeEventTypeEnum, are
        // dropped.
        val type = message.extras[RtcxMqttExtraKey.EVENT_TYPE]
            ?.let { name -> SubscribeEventTypeEnum.entries.firstOrNull { it.name == name } } ?: return
        // A missing or unparseable payload becomes an empty JSONObject, so listeners always get an
        // object.
        val data = message.payload?.let { runCatching { JSON.parseObject(it) }.getOrNull() } ?: JSONObject()
        eventListeners.forEach { it(iotId, type, data) }
    }

    /** Sends a request for a subscribed device once its subscription is in place; the answer's payload. */
    private suspend fun request(iotId: String, timeout: Duration, build: (DeviceSubscriptionInfo) -> MqttSendRequest): Result<String?> {
        val info = subscriptions[iotId] ?: return Result.failure(IllegalStateException("device $iotId is not subscribed"))
        // Both waits use timeout, so with REQUEST_TIMEOUT a call can take up to 15 s for the
        // subscription and 15 s more for the answer. A timeout, a missing ready entry and a failed
        // subscription all give the same failure.
        val subscribed = withTimeoutOrNull(timeout) { ready[iotId]?.await() }
        if (subscribed != true) return Result.failure(IllegalStateException("device $iotId subscription failed"))
        return send(info, timeout, build(info))
    }

    private suspend fun send(info: DeviceSubscriptionInfo, timeout: Duration, request: MqttSendRequest): Result<String?> {
        val sent = info.session.sendRequest(request)
        // A refused send fails at once without waiting for a result.
        if (!sent.rc.isMqttSuccess()) return Result.failure(IllegalStateException("${request.type} refused: ${sent.rc}"))
        val result = try {
            withTimeoutOrNull(timeout) { resultOf(sent.requestId).await() }
        } finally {
            // Removes the entry even on timeout or cancellation, so a request id's deferred is
            // dropped once its waiter stops.
            results.remove(sent.requestId)
        } ?: return Result.failure(TimeoutException("${request.type} not answered in $timeout"))
        // The answer's detail, when present, becomes the failure message.
        return if (result.code.isMqttSuccess()) Result.success(result.payload)
        else Result.failure(IllegalStateException(result.detail ?: "${request.type} failed: ${result.code}"))
    }

    /**
     * If a result arrives before send starts waiting, the collector creates and completes the
     * deferred, and the waiter finds it already done.
     */
    private fun resultOf(requestId: Int) = results.computeIfAbsent(requestId) { CompletableDeferred() }

    private companion object {
        const val TAG = "RTXCDeviceConnectManager"
        /**
         * Applies to each wait separately, not to a whole call.
         */
        val REQUEST_TIMEOUT = 15.seconds
    }
}
