/*
 * Holds every per-channel client registered for one device and presents them as a single device.
 * Clients sit in channelRuntimes keyed by source channel, with one job each in channelJobs. Reads
 * merge property snapshots across channels, while writes and service calls go to the first
 * available channel in USB, BLE, cloud MQTT order. close clears both maps and cancels the scope,
 * so the instance is not reused afterwards.
 */
package com.dratanex.thingmodel

import app.device.factory.ThingPropertyState
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.util.concurrent.ConcurrentHashMap

internal class ThingDeviceRuntime(
    val deviceId: String,
    productKey: String
) {
    val channelPriority: List<ThingSourceChannel> = CHANNEL_PRIORITY
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val channelRuntimes = ConcurrentHashMap<ThingSourceChannel, ThingModelClient>()
    val channelJobs = ConcurrentHashMap<ThingSourceChannel, Job>()
    /**
     * The extra buffer lets up to 32 events be emitted without suspending while subscribers lag;
     * emissions with no subscribers are dropped.
     */
    val mutableEvents = MutableSharedFlow<ThingModelRuntimePropertyChangedEvent>(extraBufferCapacity = 32)
    val events: SharedFlow<ThingModelRuntimePropertyChangedEvent> = mutableEvents.asSharedFlow()

    companion object {
        // Channels missing from this list, such as APP_LOCAL, rank after every listed one in
        // sorting and in tie-breaking.
        val CHANNEL_PRIORITY = listOf(
            ThingSourceChannel.LOCAL_USB,
            ThingSourceChannel.LOCAL_BLE,
            ThingSourceChannel.CLOUD_MQTT
        )
    }

    /**
     * Each identifier keeps the value with the latest updatedAt; for example, USB at 100 and BLE
     * at 120 keeps BLE, while both at 100 keeps USB, which is visited first and not displaced.
     */
    fun mergePropertyMap(): Map<String, ThingPropertyState> {
        val merged = linkedMapOf<String, ThingPropertyState>()
        getSortedChannels().forEach { channel ->
            channel.connectionState.states.value.forEach { (identifier, property) ->
                val existing = merged[identifier]
                if (existing == null || shouldReplaceProperty(existing, property)) {
                    merged[identifier] = property
                }
            }
        }
        return merged
    }

    suspend fun writeProperties(
        properties: Map<String, Any?>,
        timeoutMs: Long
    ): ThingWriteResult {
        val requestedIdentifiers = properties.keys
        // The whole write goes only to the highest-priority channel that is available and supports
        // the identifiers; a failure there is not retried on another channel.
        return getSortedChannels().firstOrNull { channel ->
            channel.isAvailable() && channel.supportsProperties(requestedIdentifiers)
        }?.writeProperties(properties, timeoutMs)
            ?: throw ThingModelRuntimeException(
                ThingModelRuntimeError.CHANNEL_NOT_FOUND,
                "未找到可设置属性 ${requestedIdentifiers.joinToString()} 的可用通道"
            )
    }

    suspend fun invokeService(
        serviceId: String,
        params: Map<String, Any?>,
        timeoutMs: Long
    ): ThingServiceResult {
        // The trimmed id is used both for the support check and for the call itself.
        val requestedServiceId = serviceId.trim()
        return getSortedChannels().firstOrNull { channel ->
            channel.isAvailable() && channel.supportsService(requestedServiceId)
        }?.invokeService(requestedServiceId, params, timeoutMs)
            ?: throw ThingModelRuntimeException(
                ThingModelRuntimeError.CHANNEL_NOT_FOUND,
                "未找到可调用服务 $requestedServiceId 的可用通道"
            )
    }

    fun close() {
        channelJobs.values.forEach { it.cancel() }
        channelJobs.clear()
        channelRuntimes.clear()
        scope.cancel()
    }

    // The newer value wins; on equal timestamps the channel earlier in the priority list wins.
    private fun shouldReplaceProperty(
        existing: ThingPropertyState,
        candidate: ThingPropertyState
    ): Boolean {
        // An index of -1 becomes Int.MAX_VALUE, so unlisted channels never beat listed ones; two
        // unlisted channels tie and the existing value stays.
        return when {
            candidate.updatedAt > existing.updatedAt -> true
            candidate.updatedAt < existing.updatedAt -> false
            else -> channelPriority.indexOf(candidate.sourceChannel).let { if (it < 0) Int.MAX_VALUE else it } <
                channelPriority.indexOf(existing.sourceChannel).let { if (it < 0) Int.MAX_VALUE else it }
        }
    }

    /**
     * sortedWith is stable, so clients of equal rank keep the map's iteration order.
     */
    fun getSortedChannels(): List<ThingModelClient> = channelRuntimes.values.sortedWith { left, right ->
        compareValues(
            channelPriority.indexOf(left.sourceChannel).let { if (it < 0) Int.MAX_VALUE else it },
            channelPriority.indexOf(right.sourceChannel).let { if (it < 0) Int.MAX_VALUE else it }
        )
    }
}
