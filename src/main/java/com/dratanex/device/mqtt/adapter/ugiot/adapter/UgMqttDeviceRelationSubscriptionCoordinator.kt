package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.MqttLogger
import com.dratanex.device.mqtt.core.isMqttSuccess
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope

/**
 * Subscribes the app's relation notify topic each time the main connection comes up, and takes
 * the subscribe results of its own requests out of the adapter's topic-result stream.
 */
class UgMqttDeviceRelationSubscriptionCoordinator(
    private val logger: MqttLogger,
    private val scope: CoroutineScope,
    private val subscribe: (String) -> RelationSubscribeRequest,
) {
    private val pending = ConcurrentHashMap<Int, String>()

    @Volatile
    var subscribedTopic: String? = null
        private set

    fun start(topic: String) {
        val request = subscribe(topic)
        if (request.accepted) pending[request.requestId] = topic
        else logger.w(TAG, "relation subscribe refused: code=${request.code}")
    }

    /** True when [requestId] was a relation subscribe (the result is consumed here). */
    fun consumeSubscribeResult(requestId: Int, code: Int, topic: String?): Boolean {
        val expected = pending.remove(requestId) ?: return false
        if (code.isMqttSuccess()) subscribedTopic = expected
        else logger.w(TAG, "relation subscribe failed: code=$code")
        return true
    }

    private companion object {
        const val TAG = "UgMqttRelation"
    }
}
