/*
 * Keeps a process-wide map from device ids to ThingDeviceRuntime instances. register and
 * unregister run under one lock. Registering adds or replaces the client for its channel and
 * starts forwarding its property changes. Removing the last channel drops the runtime, cancels its
 * event-forwarding job and closes it.
 */
package com.dratanex.thingmodel

import com.dratanex.common.ext.launchCoroutine
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.util.concurrent.ConcurrentHashMap

internal object ThingModelRuntimeRegistry {
    val LOCK = Any()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val runtimes = ConcurrentHashMap<String, ThingDeviceRuntime>()
    val runtimeJobs = ConcurrentHashMap<String, Job>()
    val mutableEvents = MutableSharedFlow<ThingModelRuntimePropertyChangedEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<ThingModelRuntimePropertyChangedEvent> = mutableEvents.asSharedFlow()

    fun register(
        deviceId: String,
        client: ThingModelClient
    ) {
        // A blank id throws IllegalArgumentException before any state changes.
        require(deviceId.isNotBlank()) {
            "ThingModel Runtime 注册必须提供设备标识"
        }
        synchronized(LOCK) {
            val runtime = runtimes[deviceId] ?: getOrCreateRuntime(deviceId, client.productKey)
            runtime.channelRuntimes[client.sourceChannel] = client
            // Registering a channel again replaces its client and cancels the old forwarding job,
            // so one forwarder runs per channel.
            runtime.channelJobs.remove(client.sourceChannel)?.cancel()
            runtime.channelJobs[client.sourceChannel] = runtime.scope.launchCoroutine {
                forwardPropertyChanges(client, runtime)
            }
        }
    }

    fun unregister(
        deviceId: String?,
        accessChannel: ThingSourceChannel
    ) {
        // Null or blank ids are ignored, as are unknown devices.
        if (deviceId.isNullOrBlank()) return
        synchronized(LOCK) {
            val runtime = runtimes[deviceId] ?: return
            runtime.channelRuntimes.remove(accessChannel)
            runtime.channelJobs.remove(accessChannel)?.cancel()
            // The two-argument remove drops the entry only while it still maps to this runtime.
            if (runtime.channelRuntimes.isEmpty() && runtimes.remove(deviceId, runtime)) {
                runtimeJobs.remove(deviceId)?.cancel()
                runtime.close()
            }
        }
    }

    /**
     * Builds, without throwing, a CHANNEL_NOT_FOUND exception whose message names the device id,
     * or none for null.
     */
    fun createNotFoundException(deviceId: String?): ThingModelRuntimeException {
        return ThingModelRuntimeException(
            ThingModelRuntimeError.CHANNEL_NOT_FOUND,
            "未找到设备 ${deviceId.orEmpty()} 的物模型运行时"
        )
    }

    private fun getOrCreateRuntime(deviceId: String, productKey: String): ThingDeviceRuntime {
        val runtime = ThingDeviceRuntime(
            deviceId = deviceId,
            productKey = productKey
        )
        runtimeJobs[deviceId] = scope.launchCoroutine {
            forwardEvents(runtime)
        }
        // Reached only under LOCK from register, so putIfAbsent normally stores the new runtime;
        // an existing entry would be returned instead.
        return runtimes.putIfAbsent(deviceId, runtime) ?: runtime
    }
}
