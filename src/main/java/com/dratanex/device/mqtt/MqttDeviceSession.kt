/*
 * Gives one device identity a filtered view of a shared MqttAppManager and tracks the sub-device
 * online status reported to that device as a gateway. Each public flow keeps only manager events
 * whose adapterKey equals identity.cloudType and that match this identity's source id, extras,
 * pending request ids or subscribed topic set. Because these filters run at collection time,
 * topics added or removed later by sendRequest, subscribe and applyParams change what
 * already-running collectors see. subDeviceOnlineStatusFlow turns presence notifications and
 * login/logout replies into events, and startSubDeviceOnlineStatusListener folds those events into
 * a map keyed by productKey/deviceName that reset clears along with the topic and request-id sets.
 */
package com.dratanex.device.mqtt

import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttDevicePresenceNotifications
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttDevicePresenceTopics
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSubDeviceStatusReplies
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSubDeviceTopics
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttReceiveMessage
import com.dratanex.device.mqtt.core.MqttRequest
import com.dratanex.device.mqtt.core.MqttSendRequest
import com.dratanex.device.mqtt.core.MqttSendResult
import com.dratanex.device.mqtt.core.MqttStateEvent
import com.dratanex.device.mqtt.core.MqttTopicMessage
import com.dratanex.device.mqtt.core.isMqttSuccess
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transform

/**
 * messageParams only seeds the mutable params property; later changes go through applyParams or
 * updateParams.
 */
class MqttDeviceSession(
    val identity: MqttMessageSource,
    private val manager: MqttAppManager,
    messageParams: MqttDeviceMessageParams,
) {
    /**
     * Connection state events are shared by every session with the same cloudType, because no
     * topic or source check applies here.
     */
    val stateEventsFlow: Flow<MqttStateEvent> = manager.stateEventFlow.filter { event ->
        event.adapterKey == identity.cloudType
    }

    /**
     * A message passes if it carries the right adapter key and any one of the three identity
     * checks matches, so a message on a subscribed topic passes even when it came from another
     * source.
     */
    val receiveMessagesFlow: Flow<MqttReceiveMessage> = manager.receiveMessageFlow.filter { receiveMessage ->
        receiveMessage.adapterKey == identity.cloudType &&
            (
                receiveMessage.sourceId == identity.topic ||
                    identity.matchesExtras(receiveMessage.extras) ||
                    isSubscribedTopic(receiveMessage.topic)
                )
    }

    /**
     * Raw topic traffic feeds both the merged string flow and the sub-device status parser, and
     * only topics that are currently in subscribedTopics get through.
     */
    private val topicMessages: Flow<MqttTopicMessage> = manager.topicMessageFlow.filter { topicMessage ->
        topicMessage.adapterKey == identity.cloudType &&
            isSubscribedTopic(topicMessage.topic)
    }

    /**
     * pendingRequestIds is read only when an element is filtered, after construction, so declaring
     * it further down the class does not break this lambda.
     */
    val sendResultsFlow: Flow<MqttSendResult> = manager.sendResultFlow.filter { sendResult ->
        sendResult.adapterKey == identity.cloudType &&
            (
                pendingRequestIds.contains(sendResult.requestId) ||
                    sendResult.sourceId == identity.topic ||
                    identity.matchesExtras(sendResult.extras) ||
                    isSubscribedTopic(sendResult.topic)
                )
    }

    /**
     * Text payloads are preferred and byte payloads are decoded as UTF-8. Messages with neither
     * are dropped, and the two sources are interleaved in arrival order.
     */
    val mergedMessagesFlow: Flow<String> = listOf(
        receiveMessagesFlow.mapNotNull { message -> message.payload ?: message.payloadBytes?.decodeToString() },
        topicMessages.mapNotNull { message -> message.payload ?: message.payloadBytes?.toString(Charsets.UTF_8) },
    ).merge()
    /**
     * Holds the latest known status per "productKey/deviceName"; it is written only by
     * startSubDeviceOnlineStatusListener and emptied by reset.
     */
    private val _subDeviceStatusState = MutableStateFlow<Map<String, MqttSubDeviceOnlineStatus>>(emptyMap())

    // Presence notifications and sub-device login/logout replies addressed to this gateway device.
    val subDeviceOnlineStatusFlow: Flow<MqttSubDeviceOnlineStatusEvent> = topicMessages.transform { topicMessage ->
        val (gatewayProductKey, gatewayDeviceName) = runCatching {
            // Gateway keys are resolved again for every message, so an identity without
            // productKey/deviceName makes every message produce nothing instead of throwing.
            resolveProductAndDevice(identity, "subDeviceOnlineStatusEventFlow")
        }.getOrElse {
            return@transform
        }
        // A message with no text and no bytes yields no events.
        val payload = topicMessage.payload ?: topicMessage.payloadBytes?.toString(Charsets.UTF_8)
        ?: return@transform

        // A topic that parses as a presence notify topic never reaches the login/logout check. A
        // mismatched gateway or a bad payload gives an empty list, not null, so the elvis branch
        // is skipped.
        val events = UgMqttDevicePresenceTopics.parseNotifyTopic(topicMessage.topic)?.let { notifyTopic ->
            if (
                notifyTopic.productKey != gatewayProductKey ||
                notifyTopic.deviceName != gatewayDeviceName
            ) {
                return@let emptyList()
            }
            val notification = runCatching {
                UgMqttDevicePresenceNotifications.parse(
                    target = notifyTopic,
                    topic = topicMessage.topic,
                    payload = payload,
                )
            }.getOrElse {
                // Parse errors are swallowed, so a malformed presence payload is dropped silently.
                return@let emptyList()
            }
            listOf(
                MqttSubDeviceOnlineStatusEvent(
                    productKey = notification.productKey,
                    deviceName = notification.deviceName,
                    gatewayProductKey = notification.productKey,
                    gatewayDeviceName = notification.deviceName,
                    online = notification.online,
                    success = true,
                    messageId = notification.messageId,
                    replyCode = 0,
                    replyMessage = notification.method,
                    kind = MqttDeviceStatusEventKind.DEVICE_PRESENCE,
                    status = notification.status,
                    eventTime = notification.eventTime,
                    source = notification.source,
                    reasonCode = notification.reasonCode,
                    clientIp = notification.clientIp,
                    version = notification.version,
                    method = notification.method,
                    topic = notification.topic,
                    rawPayload = notification.rawPayload,
                ),
            )
        } ?: when (topicMessage.topic) {
            // Topics are compared as exact strings against the reply topics built from the gateway
            // keys; any other subscribed topic yields no events.
            UgMqttSubDeviceTopics.loginReplyTopic(gatewayProductKey, gatewayDeviceName) -> {
                parseSubDeviceStatusEvents(
                    gatewayProductKey = gatewayProductKey,
                    gatewayDeviceName = gatewayDeviceName,
                    online = true,
                    topic = topicMessage.topic,
                    payload = payload,
                )
            }

            UgMqttSubDeviceTopics.logoutReplyTopic(gatewayProductKey, gatewayDeviceName) -> {
                parseSubDeviceStatusEvents(
                    gatewayProductKey = gatewayProductKey,
                    gatewayDeviceName = gatewayDeviceName,
                    online = false,
                    topic = topicMessage.topic,
                    payload = payload,
                )
            }

            else -> emptyList()
        }

        // One reply can list many sub-devices, so one topic message can emit several events.
        events.forEach { event ->
            emit(event)
        }
    }

    /**
     * Concurrent set, because it is read by flow filters on collector threads while send calls
     * change it.
     */
    private val subscribedTopics = ConcurrentHashMap.newKeySet<String>()

    /**
     * Request ids are added only by successful sends and are removed only by reset.
     */
    private val pendingRequestIds = ConcurrentHashMap.newKeySet<Int>()

    /**
     * Volatile, so threads that read params see the latest reference that applyParams assigned.
     */
    @Volatile
    var params: MqttDeviceMessageParams = messageParams
        private set

    /**
     * This must stay after the set declarations, because initializers run in order and the set
     * would otherwise still be null here.
     */
    init {
        messageParams.topic
            ?.takeIf { it.isNotBlank() }
            ?.also { addSubscribedTopic(it) }
    }

    /**
     * The previous topic is not removed from subscribedTopics, so after a change both the old and
     * the new topic still pass the filters.
     */
    fun applyParams(params: MqttDeviceMessageParams) {
        this.params = params
        params.topic
            ?.takeIf { it.isNotBlank() }
            ?.also { addSubscribedTopic(it) }
        // With autoSubscribeDevice set, every params change sends a new subscribe request.
        if (params.autoSubscribeDevice) {
            subscribe()
        }
    }

    /**
     * Builds the login reply, logout reply and presence notify topics for this gateway, or returns
     * an empty list when the gateway keys cannot be resolved.
     */
    private fun buildStatusTopics(): List<String> {
        val (gatewayProductKey, gatewayDeviceName) = runCatching {
            resolveProductAndDevice(identity, "deviceStatusTopics")
        }.getOrElse {
            return emptyList()
        }
        return listOf(
            UgMqttSubDeviceTopics.loginReplyTopic(gatewayProductKey, gatewayDeviceName),
            UgMqttSubDeviceTopics.logoutReplyTopic(gatewayProductKey, gatewayDeviceName),
            UgMqttDevicePresenceTopics.notifyTopic(gatewayProductKey, gatewayDeviceName),
        )
    }

    /**
     * Builds success events from successList, followed by failure events from failureList. A
     * payload that fails to parse gives an empty list.
     */
    private fun parseSubDeviceStatusEvents(
        gatewayProductKey: String,
        gatewayDeviceName: String,
        online: Boolean,
        topic: String?,
        payload: String,
    ): List<MqttSubDeviceOnlineStatusEvent> {
        val reply = runCatching {
            UgMqttSubDeviceStatusReplies.parse(payload)
        }.getOrElse {
            return emptyList()
        }
        val successEvents = reply.data.successList.map { device ->
            MqttSubDeviceOnlineStatusEvent(
                gatewayProductKey = gatewayProductKey,
                gatewayDeviceName = gatewayDeviceName,
                productKey = device.productKey,
                deviceName = device.deviceName,
                online = online,
                success = true,
                messageId = reply.id,
                replyCode = reply.code,
                replyMessage = reply.message,
                kind = MqttDeviceStatusEventKind.SUB_DEVICE_STATUS,
                topic = topic,
                rawPayload = payload,
            )
        }
        // Failures carry online = null and success = false, and the listener ignores them for that
        // reason.
        val failureEvents = reply.data.failureList.map { failure ->
            MqttSubDeviceOnlineStatusEvent(
                gatewayProductKey = gatewayProductKey,
                gatewayDeviceName = gatewayDeviceName,
                productKey = failure.productKey,
                deviceName = failure.deviceName,
                online = null,
                success = false,
                messageId = reply.id,
                replyCode = reply.code,
                replyMessage = reply.message,
                deviceCode = failure.code,
                deviceMessage = failure.message,
                kind = MqttDeviceStatusEventKind.SUB_DEVICE_STATUS,
                topic = topic,
                rawPayload = payload,
            )
        }
        return successEvents + failureEvents
    }

    /**
     * Blank topics are ignored, and adding a topic that is already present has no effect.
     */
    fun addSubscribedTopic(topic: String) {
        topic.takeIf { it.isNotBlank() }?.also(subscribedTopics::add)
    }

    /**
     * Null or blank topics never match, even if the set is empty.
     */
    fun isSubscribedTopic(topic: String?): Boolean {
        return !topic.isNullOrBlank() && topic in subscribedTopics
    }

    /**
     * Collectors stay attached; they simply stop matching topic-based and request-id-based traffic
     * until topics are added again.
     */
    fun reset() {
        subscribedTopics.clear()
        pendingRequestIds.clear()
        _subDeviceStatusState.value = emptyMap()
    }

    /**
     * Suspends for as long as the upstream flow runs, so callers launch it in its own coroutine.
     */
    suspend fun startSubDeviceOnlineStatusListener() {
        subDeviceOnlineStatusFlow.collect { event ->
            val online = event.online ?: return@collect
            if (event.kind != MqttDeviceStatusEventKind.SUB_DEVICE_STATUS || !event.success) {
                return@collect
            }
            val status = MqttSubDeviceOnlineStatus(
                productKey = event.productKey,
                deviceName = event.deviceName,
                online = online,
                messageId = event.messageId,
                updatedAt = System.currentTimeMillis(),
                gatewayProductKey = event.gatewayProductKey,
                gatewayDeviceName = event.gatewayDeviceName,
            )
            // compareAndSet compares against the snapshot it read, so if another writer changed
            // the map in between, the loop reads it again and retries. A later event for the same
            // key replaces the earlier one.
            while (true) {
                val current = _subDeviceStatusState.value
                val key = "${status.productKey}/${status.deviceName}"
                if (_subDeviceStatusState.compareAndSet(current, current + (key to status))) {
                    break
                }
            }
        }
    }

    /**
     * Unset fields default from the identity. In the extras merge, identity entries overwrite
     * request entries that share a key.
     */
    fun sendRequest(request: MqttSendRequest): MqttRequest {
        val finalRequest = request.copy(
            adapterKey = request.adapterKey.ifBlank { identity.cloudType },
            sourceType = request.sourceType ?: identity.identifier,
            sourceId = request.sourceId ?: identity.topic,
            extras = request.extras + identity.extras,
        )
        val result = manager.send(finalRequest)
        // Ids of zero or below are not tracked, so replies for such requests can only match on
        // source, extras or topic.
        if (result.rc.isMqttSuccess() && result.requestId > 0) {
            pendingRequestIds.add(result.requestId)
            // Successful subscribe and unsubscribe requests update the topic filter right away,
            // before any broker acknowledgement arrives in sendResultsFlow.
            finalRequest.topic?.takeIf { it.isNotBlank() }?.let { topic ->
                when (finalRequest.type) {
                    "mqtt.topic.subscribe" -> subscribedTopics.add(topic)
                    "mqtt.topic.unsubscribe" -> subscribedTopics.remove(topic)
                    else -> Unit
                }
            }
        }
        return result
    }

    fun sendDeviceMessage(
        payload: String,
        action: MqttDeviceMessageAction,
    ): MqttRequest {
        return sendRequest(params.toSendRequest(payload, action, identity))
    }

    /**
     * On success the status topics are added as well, so presence and sub-device replies for this
     * gateway get through topicMessages.
     */
    fun subscribe(): MqttRequest {
        val subscribeRequest = params.toSubscribeRequest(identity)
        val result = sendRequest(subscribeRequest)
        if (result.rc.isMqttSuccess()) {
            buildStatusTopics().forEach(::addSubscribedTopic)
        }
        return result
    }

    /**
     * On success only the derived status topics are removed here; any params topic is removed only
     * if the request type is the unsubscribe type handled in sendRequest.
     */
    fun unsubscribe() {
        val result = sendRequest(params.toUnsubscribeRequest(identity))
        if (result.rc.isMqttSuccess()) {
            buildStatusTopics().forEach(subscribedTopics::remove)
        }
    }

    /**
     * A null argument keeps the current value, so this method cannot clear a field. Extras,
     * cloudType and autoSubscribeDevice are always carried over unchanged.
     */
    fun updateParams(
        type: String? = null,
        topic: String? = null,
        identifier: String? = null,
        flags: Int? = null,
        timeoutMs: Int? = null,
        channelType: String? = null,
    ) {
        // Reads params once so that every field is taken from the same snapshot.
        val current = params
        applyParams(
            MqttDeviceMessageParams(
                type = type ?: current.type,
                topic = topic ?: current.topic,
                identifier = identifier ?: current.identifier,
                flags = flags ?: current.flags,
                timeoutMs = timeoutMs ?: current.timeoutMs,
                channelType = channelType ?: current.channelType,
                extras = current.extras,
                cloudType = current.cloudType,
                autoSubscribeDevice = current.autoSubscribeDevice,
            ),
        )
    }

    private companion object {
        /**
         * Extras win when both keys are non-blank; otherwise the topic is used. For example,
         * identity topic "pk1/dev1/x" splits with limit 2 into productKey "pk1" and deviceName
         * "dev1/x", and "/dev1" throws because its first segment is blank.
         */
        fun resolveProductAndDevice(source: MqttMessageSource, target: String): Pair<String, String> {
            val productKey = source.extras["productKey"]?.takeUnless { it.isBlank() }
            val deviceName = source.extras["deviceName"]?.takeUnless { it.isBlank() }
            if (productKey != null && deviceName != null) return productKey to deviceName
            val segments = source.topic.takeIf { it.contains("/") }?.split("/", limit = 2)
            val topicProductKey = segments?.getOrNull(0)?.takeUnless { it.isBlank() }
            val topicDeviceName = segments?.getOrNull(1)?.takeUnless { it.isBlank() }
            if (topicProductKey != null && topicDeviceName != null) return topicProductKey to topicDeviceName
            throw IllegalArgumentException("MqttDeviceSession productKey/deviceName is required for $target.")
        }
    }
}
