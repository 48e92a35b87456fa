/*
 * Turns raw MQTT topic messages from the shared manager into per-device status events. The first
 * overload keeps messages for one adapter key and reads the payload as text. It checks the
 * presence notify topic first and emits at most one presence event for it. Otherwise it reads the
 * topic as a sub-device status reply and emits one event per listed device. The second overload
 * narrows that same stream to one gateway.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.MqttAppManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.transform
import kotlin.text.Charsets

object UgMqttSubDeviceStatusFlows {
    fun statusEventFlow(
        manager: MqttAppManager = MqttAppManager.getInstance(),
        adapterKey: String = "dratanex",
    ): Flow<UgMqttSubDeviceStatusEvent> {
        return manager.topicMessageFlow.filter { message ->
            message.adapterKey == adapterKey
        }.transform { message ->
            val payload = message.payload ?: message.payloadBytes?.toString(Charsets.UTF_8) ?: return@transform
            val presenceTopic = UgMqttDevicePresenceTopics.parseNotifyTopic(message.topic)
            if (presenceTopic != null) {
                // A parse failure becomes null, so a malformed payload skips just this message
                // instead of throwing into the collector and ending the flow.
                val presence = runCatching {
                    UgMqttDevicePresenceNotifications.parse(
                        target = presenceTopic,
                        topic = message.topic,
                        payload = payload,
                    )
                }.getOrNull()
                if (presence != null) {
                    // Presence events have no separate gateway, so the device's own product key
                    // and name also fill the gateway fields, and replyCode is fixed at 0.
                    emit(
                        UgMqttSubDeviceStatusEvent(
                            gatewayProductKey = presence.productKey,
                            gatewayDeviceName = presence.deviceName,
                            productKey = presence.productKey,
                            deviceName = presence.deviceName,
                            online = presence.online,
                            success = true,
                            messageId = presence.messageId,
                            replyCode = 0,
                            replyMessage = presence.method,
                            kind = UgMqttDeviceStatusEventKind.DEVICE_PRESENCE,
                            status = presence.status,
                            eventTime = presence.eventTime,
                            source = presence.source,
                            reasonCode = presence.reasonCode,
                            clientIp = presence.clientIp,
                            version = presence.version,
                            method = presence.method,
                            topic = presence.topic,
                            rawPayload = presence.rawPayload,
                        )
                    )
                }
                // Returns even when presence parsing failed, so a presence topic never falls
                // through to reply parsing.
                return@transform
            }
            // Topics that are neither presence nor reply are dropped without error.
            val replyTopic = UgMqttSubDeviceTopics.parseReplyTopic(message.topic) ?: return@transform
            val reply = runCatching {
                UgMqttSubDeviceStatusReplies.parse(payload)
            }.getOrNull() ?: return@transform
            // The online flag comes from the reply topic, not the payload, so every successful
            // device in one reply shares it. A reply listing 2 successes and 1 failure yields 3
            // events, successes first.
            reply.data.successList.forEach { device ->
                emit(
                    UgMqttSubDeviceStatusEvent(
                        gatewayProductKey = replyTopic.gatewayProductKey,
                        gatewayDeviceName = replyTopic.gatewayDeviceName,
                        productKey = device.productKey,
                        deviceName = device.deviceName,
                        online = replyTopic.online,
                        success = true,
                        messageId = reply.id,
                        replyCode = reply.code,
                        replyMessage = reply.message,
                        topic = message.topic,
                        rawPayload = payload,
                    )
                )
            }
            // Failed devices get online = null and carry their own code and message next to the
            // reply-level ones.
            reply.data.failureList.forEach { failure ->
                emit(
                    UgMqttSubDeviceStatusEvent(
                        gatewayProductKey = replyTopic.gatewayProductKey,
                        gatewayDeviceName = replyTopic.gatewayDeviceName,
                        productKey = failure.productKey,
                        deviceName = failure.deviceName,
                        online = null,
                        success = false,
                        messageId = reply.id,
                        replyCode = reply.code,
                        replyMessage = reply.message,
                        deviceCode = failure.code,
                        deviceMessage = failure.message,
                        topic = message.topic,
                        rawPayload = payload,
                    )
                )
            }
        }
    }

    fun statusEventFlow(
        gatewayProductKey: String,
        gatewayDeviceName: String,
        manager: MqttAppManager = MqttAppManager.getInstance(),
        adapterKey: String = "dratanex",
    ): Flow<UgMqttSubDeviceStatusEvent> {
        // Filters after events are built, so a presence event passes only when the device itself
        // has the given product key and name.
        return statusEventFlow(manager = manager, adapterKey = adapterKey).filter { event ->
            event.gatewayProductKey == gatewayProductKey && event.gatewayDeviceName == gatewayDeviceName
        }
    }
}
