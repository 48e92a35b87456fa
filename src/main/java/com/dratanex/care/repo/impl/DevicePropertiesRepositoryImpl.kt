/*
 * Keeps every device's properties in one state flow of device id to property map, filled only by
 * the data source's change callbacks. Readers get snapshots or flows narrowed to one device or one
 * property. The instance registers as a listener when built and stays registered until onCleared.
 * Unbind events go out on a shared flow without suspending the callback that reports them.
 */
package com.dratanex.care.repo.impl

import com.dratanex.care.domain.repo.DevicePropertyRepository
import com.dratanex.care.repo.di.RepoSessionScope
import devicedatasource.DeviceDataSource
import deviceinfo.DeviceInfo2
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * The cloud properties of the session's devices, kept by device id as the data source reports
 * them (its own loads, the devices' pushes); writes go to the data source, unbinds are passed on.
 */
@Scope(RepoSessionScope::class)
@Scoped
class DevicePropertiesRepositoryImpl(
    private val dataSource: DeviceDataSource<DeviceInfo2>,
) : DevicePropertyRepository, DeviceDataSource.Listener {
    private val properties = MutableStateFlow<Map<String, Map<String, Any?>>>(emptyMap())
    /**
     * There is no replay and 16 spare slots, so tryEmit from a callback does not suspend; an event
     * sent while nobody collects is dropped.
     */
    private val unbindEvents = MutableSharedFlow<String>(extraBufferCapacity = 16)

    init {
        dataSource.addListener(this)
    }

    /** Follows [deviceList] and loads each device's properties. */
    override suspend fun initDeviceList(deviceList: List<DeviceInfo2>) {
        dataSource.updateDeviceList(deviceList)
        dataSource.refreshAllDeviceProperties()
    }

    override fun observeUnbindEvent(): Flow<String> = unbindEvents

    override fun getDeviceId(identity: String): String? = dataSource.getDeviceId(identity)

    /**
     * A snapshot read: null for an unknown device, a property never reported, or a property stored
     * as null.
     */
    override fun getDeviceProperty(deviceId: String, method: String): Any? = properties.value[deviceId]?.get(method)

    /**
     * Null values are dropped before sending, e.g. {power=true, mode=null} sends only
     * {power=true}.
     */
    override suspend fun setMultipleProperties(deviceId: String, props: Map<String, Any?>, timeout: Duration): Result<Unit> =
        dataSource.setDeviceProperty(deviceId, props.filterValues { it != null }.mapValues { it.value!! }, timeout)

    /**
     * Map equality filters repeats, so a change to another device does not re-emit this device's
     * unchanged map.
     */
    override fun observeAllProperty(deviceId: String): Flow<Map<String, Any?>> =
        properties.map { it[deviceId].orEmpty() }.distinctUntilChanged()

    override fun observeProperty(deviceId: String, method: String): Flow<Any?> =
        observeAllProperty(deviceId).map { it[method] }.distinctUntilChanged()

    override fun onDevicePropertiesChange(deviceId: String, properties: Map<String, Any?>) {
        // Merges per key: new values replace old ones and unmentioned keys stay, e.g. {a=1, b=2}
        // plus {b=3} gives {a=1, b=3}. update retries atomically if callbacks race.
        this.properties.update { it + (deviceId to (it[deviceId].orEmpty() + properties)) }
    }

    override fun onDeviceEvent(deviceId: String, eventType: String, data: Any?) {
        // Every other event type is ignored here.
        if (eventType == "DeviceUnbind") unbindEvents.tryEmit(deviceId)
    }

    /** The session ended. */
    override fun onCleared() {
        dataSource.removeListener(this)
        dataSource.release()
    }
}
