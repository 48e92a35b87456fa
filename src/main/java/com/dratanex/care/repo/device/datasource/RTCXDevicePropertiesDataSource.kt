/*
 * Translates between app-level device ids and cloud iotIds, and routes property writes, service
 * calls, refreshes and pushed events through the connection manager to the registered listeners.
 * updateDeviceList rebuilds the two id maps and hands the cloud devices to the manager for
 * subscription. It then pushes the locally known properties and refreshes every device in
 * parallel. Any call that needs an iotId fails until that map holds the device. Pushed events
 * arrive through the two references registered in init, are turned back into device ids, and reach
 * listeners as property maps or named events; release removes those references.
 */
package com.dratanex.care.repo.device.datasource

import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum
import com.dratanex.care.domain.enum_.RTCXDeviceStatus
import com.dratanex.care.domain.enum_.ThingInvokeServiceType
import com.dratanex.care.domain.enum_.ThingPropertyType
import com.dratanex.care.domain.model.extra.impl.DeviceExtra
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.device.data.RTCXStatus

import extra.DeviceExtraCloud as RTCXCloudDevice
import deviceinfo.DeviceInfo2 as DeviceInfo
import logging.AppLogger
import devicedatasource.DeviceDataSource

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * RTCX 设备数据源实现。
 *
 * @param deviceConnectManager 设备连接管理器，用于管理设备连接、订阅、服务调用和属性设置。
 *
 * @see DeviceDataSource
 */

@Scope(RepoSessionScope::class)
@Scoped
class RTCXDevicePropertiesDataSource(
    internal val deviceConnectManager: RTXCDeviceConnectManager,
) : DeviceDataSource<DeviceInfo> {

    companion object {
        private const val TAG = "RTCXDevicePropertiesDataSource"
    }

    /**
     * Being a set, a listener added twice is stored once. Every notification calls each listener
     * in turn on the caller's thread.
     */
    private val listeners = mutableSetOf<DeviceDataSource.Listener>()

    // 云设备ID -> 设备ID的映射
    private val iotIdToDeviceIdMap = mutableMapOf<String, String>()

    // 设备ID -> 云设备ID的映射
    private val deviceIdToIotIdMap = mutableMapOf<String, String>()

    /**
     * 初始化RTCX设备数据源。
     * 1. 设置订阅、事件监听器，连接管理器监听订阅、事件状态变化。
     */
    private val subscriptionChangedListener = SubscriptionChangedReference(this)
    /**
     * Both references must be declared before the init block, because property initializers and
     * init run in declaration order. Declared later, init would register null fields.
     */
    private val deviceEventListener = DeviceEventReference(this)

    init {
        // Registration happens during construction, so the manager can call back as soon as the
        // object exists. The references stay registered until release is called.
        deviceConnectManager.addSubscriptionListener(subscriptionChangedListener)
        deviceConnectManager.addEventListener(deviceEventListener)
    }

    /**
     * 设置设备属性。
     *
     * 1. 根据 deviceId  查找 iotId。找不到返回失败结果。
     * 2. 通过 [deviceConnectManager] 的 [RTXCDeviceConnectManager.setDeviceProperties] 方法执行实际的属性设置。
     *
     * @param deviceId 设备 ID。从应用层传递的原始设备标识。
     * @param properties 设备属性键值对。key 为属性 ID，value 为属性值。
     * @param timeout 超时时间。
     * @return 设置操作结果。成功返回 Success(Unit)，失败返回 Failure。
     */
    override suspend fun setDeviceProperty(
        deviceId: String,
        properties: Map<String, Any>,
        timeout: Duration
    ): Result<Unit> {
        // The lookup runs before the dispatcher switch, so an id not present since the last
        // updateDeviceList fails at once and does no IO.
        val iotId = deviceIdToIotId(deviceId)
            ?: return Result.failure(
                IllegalArgumentException("deviceId $deviceId not found")
            )
        return withContext(Dispatchers.IO) {
            // The timeout is truncated to whole milliseconds: 1.5 s becomes 1500, and anything
            // below 1 ms becomes 0.
            setDevicePropertyWithTimeout(timeout.inWholeMilliseconds, iotId, properties)
        }
    }

    /**
     * 根据 原始设备 id，获取云设备 iotId。
     *
     * 1. 根据映射表，获取 iotId。找不到返回 null。
     *
     * @param deviceId 原始设备 id。应用层传递的唯一标识。
     * @return 云设备 iotId。找不到返回 null。
     */
    private fun deviceIdToIotId(deviceId: String): String? =
        deviceIdToIotIdMap[deviceId]

    /**
     * Uses the same map as getDeviceId. The event path uses it to turn an incoming iotId back into
     * the id listeners know.
     */
    internal fun iotToDeviceId(iotId: String): String? =
        iotIdToDeviceIdMap[iotId]

    /**
     * 根据云设备 iotId，获取原始设备 id。找不到返回 null。
     */
    override fun getDeviceId(iotId: String): String? =
        iotIdToDeviceIdMap[iotId]

    /**
     * 调用设备服务
     *
     * - 云设备，云端通道 调用设备服务
     *
     * 1. 根据 deviceId  查找 iotId。找不到返回失败结果。
     * 2. 通过 [deviceConnectManager] 的 [RTXCDeviceConnectManager.invokeService] 方法执行实际的服务调用。
     *
     * @param deviceId 设备 ID。从应用层传递的原始设备标识。
     * @param service 服务 ID。指定要调用的服务标识符。
     * @param parameters 服务参数。key 为参数 ID，value 为参数值。
     * @param timeout 超时时间。
     * @return 服务调用结果。成功返回 Success(Any)，失败返回 Failure。
     */
    override suspend fun invokeService(
        deviceId: String,
        service: String,
        parameters: Map<String, Any>,
        timeout: Duration
    ): Result<Any> {
        val iotId = deviceIdToIotId(deviceId)
            ?: return Result.failure(
                IllegalArgumentException("deviceId $deviceId not found")
            )
        return withContext(Dispatchers.IO) {
            // The invoked object's Result is widened to Any on success; a failure passes through
            // unchanged.
            InvokeServiceTimeout(timeout.inWholeMilliseconds, this@RTCXDevicePropertiesDataSource, iotId, service, parameters)()
                .map { it as Any }
        }
    }

    /**
     * 添加设备数据源监听器。
     *
     * @param listener 监听者。
     */
    override fun addListener(listener: DeviceDataSource.Listener) {
        listeners.add(listener)
    }

    /**
     * 移除设备数据源监听器。
     *
     * @param listener 监听者。
     */
    override fun removeListener(listener: DeviceDataSource.Listener) {
        listeners.remove(listener)
    }

    /**
     * 通知监听者，设备属性变更。
     *
     * @param deviceId 设备 ID。
     * @param properties 设备属性键值对。key 为属性 ID，value 为属性值。
     */
    private fun onPropertiesChanged(deviceId: String, properties: Map<String, Any?>) {
        // Values may be null, so listeners must accept null entries.
        listeners.forEach { it.onDevicePropertiesChange(deviceId, properties) }
    }

    /**
     * 通知监听者，设备事件变更。
     *
     * @param deviceId 设备 ID。
     * @param eventType 事件类型。
     * @param data 事件数据。
     */
    private fun onDeviceEventNotify(deviceId: String, eventType: String, data: Any? = null) {
        listeners.forEach { it.onDeviceEvent(deviceId, eventType, data) }
    }

    /**
     * 更新订阅的设备列表。
     *
     * @param devices 设备信息列表。
     */
    override suspend fun updateDeviceList(devices: List<DeviceInfo>) {
        // Both maps are cleared first, so a device missing from the new list loses its mapping,
        // and later calls for it return the not-found failure. A device whose extra is not
        // RTCXCloudDevice, or whose iotId is null, gets no entry. If two devices share an iotId,
        // the later one wins in the reverse map.
        iotIdToDeviceIdMap.clear()
        deviceIdToIotIdMap.clear()
        devices.forEach { device ->
            val iotDevice = device.deviceExtra as? RTCXCloudDevice
            iotDevice?.iotId?.let {
                iotIdToDeviceIdMap[it] = device.deviceId
                deviceIdToIotIdMap[device.deviceId] = it
            }
        }
        val newList = devices.map { it.deviceExtra }
        // Only RTCXCloudDevice extras reach the manager; every other kind of extra is filtered out
        // of the subscription list.
        deviceConnectManager.updateDeviceSubscriptions(newList.filterIsInstance<RTCXCloudDevice>())

        devices.forEach {
            // Local properties are pushed before the network refreshes start, so listeners see
            // name, owner and cached status first.
            updateDeviceLocalProperties(it)
        }

        // coroutineScope suspends until every launched refresh finishes, so this method returns
        // only after all devices are refreshed. If one child throws, its siblings are cancelled
        // and the exception propagates to the caller.
        coroutineScope {
            devices.forEach {
                launch {
                    // 查询设备状态、属性，检查固件版本
                    refreshDeviceAll(this, it)
                }
            }
        }
    }

    override suspend fun refreshAllDeviceProperties(): Result<Unit> {
        // Always reports success. Failures of the individual queries are only logged or ignored.
        // The manager knows its devices by iotId.
        coroutineScope {
            RefreshAllDevicePropertiesBlock(deviceConnectManager.getSubscribedDeviceIds(), this@RTCXDevicePropertiesDataSource)
                .refreshAll(this)
        }
        return Result.success(Unit)
    }

    internal suspend fun refreshDeviceProperties(deviceId: String) {
        // On success the whole map goes to listeners. On failure only a log line is written, with
        // no throwable attached.
        val propertiesResult = loadDeviceProperties(deviceId)
        if (propertiesResult.isSuccess) {
            val properties = propertiesResult.getOrThrow()
            onPropertiesChanged(deviceId, properties)
        }
        propertiesResult.exceptionOrNull()?.let {
            AppLogger.logE(TAG, "loadDeviceProperties", null)
        }
    }

    internal suspend fun refreshDeviceStatus(deviceId: String) {
        // A failure here produces no listener call and no log. Success sends the status and its
        // time together as two local keys in one update.
        val statusResult = loadDeviceStatus(deviceId)
        if (statusResult.isSuccess) {
            val status = statusResult.getOrThrow()
            onPropertiesChanged(
                deviceId, mapOf(
                    ThingPropertyType.LocalStatus.identifier to status.status,
                    ThingPropertyType.LocalStatusTimestamp.identifier to status.time
                )
            )
        }
    }

    internal suspend fun checkFirmwareVersion(deviceId: String) {
        AppLogger.logD("otaUpgrade", "checkFirmwareVersion: $deviceId")
        // Goes through invokeService with a 15 s timeout and an empty parameter map. The returned
        // Result is not examined, so an unknown id or a timeout passes silently.
        invokeService(
            deviceId,
            ThingInvokeServiceType.CheckFirmwareVersion.identifier,
            emptyMap(),
            15.toDuration(DurationUnit.SECONDS)
        )
    }

    private suspend fun loadDeviceProperties(deviceId: String): Result<Map<String, Any?>> {
        val iotId = deviceIdToIotId(deviceId) ?: return Result.failure(
            IllegalArgumentException("deviceId $deviceId not found")
        )
        return deviceConnectManager.getDeviceProperties(iotId)
    }

    private suspend fun loadDeviceStatus(deviceId: String): Result<RTCXStatus> {
        val iotId = deviceIdToIotId(deviceId) ?: return Result.failure(
            IllegalArgumentException("deviceId $deviceId not found")
        )
        return deviceConnectManager.getDeviceStatus(iotId)
    }

    /**
     * 根据设备额外信息，更新设备本地属性。
     *
     * @param device 设备信息。
     */
    fun updateDeviceLocalProperties(device: DeviceInfo) {
        // Only RTCXIotDeviceImpl extras produce local properties; any other extra returns without
        // notifying. Ownership is true only for the exact string "1", so "0" or null gives false.
        // Duplicate share permissions collapse in the set, and a null list stays null.
        val properties = device.deviceExtra as? DeviceExtra.RTCXIotDeviceImpl ?: return
        val isOwner = properties.owned == "1"
        val sharePermissions = properties.sharePermissionList?.toSet()
        onPropertiesChanged(
            device.deviceId, mapOf(
                ThingPropertyType.LocalDeviceId.identifier to device.deviceId,
                ThingPropertyType.LocalDeviceName.identifier to device.deviceName,
                ThingPropertyType.LocalDeviceOwner.identifier to isOwner,
                ThingPropertyType.LocalSharePermissions.identifier to sharePermissions,
                ThingPropertyType.LocalStatus.identifier to properties.status

            )
        )
    }

    /**
     * 释放设备数据源。
     */
    override fun release() {
        // Only the two manager registrations are undone. The listener set and both id maps keep
        // their contents.
        deviceConnectManager.removeSubscriptionListener(subscriptionChangedListener)
        deviceConnectManager.removeEventListener(deviceEventListener)
    }

    internal fun onSubscriptionChanged(iotId: String, event: SubscriptionEvent) {
        // Each subscription change is logged; every branch of the when is empty.
        AppLogger.logI(TAG, "onSubscriptionChanged: $iotId ---- $event")
        when (event) {
            SubscriptionEvent.SUBSCRIPTION_FAILED -> {}
            SubscriptionEvent.UNSUBSCRIPTION_FAILED -> {}
            SubscriptionEvent.SUBSCRIBED -> {}
            SubscriptionEvent.UNSUBSCRIBED -> {}
        }
    }

    internal fun onDeviceEvent(
        iotId: String,
        eventType: SubscribeEventTypeEnum,
        data: JSONObject
    ) {
        AppLogger.logD(TAG, "onDeviceEvent: $iotId ---- $eventType")
        AppLogger.logD(TAG, "RTCX origin onDeviceEvent: data=$data")
        // Events for an iotId missing from the map, for example one dropped by the last
        // updateDeviceList, are logged and discarded, because logE returns Unit.
        val uDeviceId =
            iotToDeviceId(iotId) ?: return AppLogger.logE(
                TAG,
                "onDeviceEvent: iotId=$iotId not found",
                null
            )
        when (eventType) {
            SubscribeEventTypeEnum.DEVICE_STATUS -> {
                val status: Int = data.getInteger("status")
                val time: Long = data.getLong("timestamp")
                onPropertiesChanged(
                    uDeviceId,
                    mapOf(
                        ThingPropertyType.LocalStatus.identifier to when (status) {
                            // Status codes map as follows: 0 and 3 give OFFLINE, 1 gives ONLINE, 2
                            // gives SLEEP, and any other value, for example 5, gives UNACTIVATED.
                            // The enum is then sent as its Int form.
                            0 -> RTCXDeviceStatus.OFFLINE
                            1 -> RTCXDeviceStatus.ONLINE
                            2 -> RTCXDeviceStatus.SLEEP
                            3 -> RTCXDeviceStatus.OFFLINE
                            else -> RTCXDeviceStatus.UNACTIVATED
                        }.toInt(),
                        ThingPropertyType.LocalStatusTimestamp.identifier to time
                    )
                )
            }

            SubscribeEventTypeEnum.DEVICE_UNBIND -> {
                // Reported as a named event with no data attached.
                onDeviceEventNotify(uDeviceId, "DeviceUnbind")
            }

            SubscribeEventTypeEnum.DEVICE_THING_PROPERTIES_CHANGE -> {
                // Unwraps entries shaped as an object with a "value" key. For example, {"temp":
                // {"value": 21, "time": 9}} becomes {"temp": 21}. Plain values and maps without
                // "value" pass through unchanged.
                val properties = data.mapValues { (_, value) ->
                    if (value is Map<*, *> && value.containsKey("value")) {
                        value["value"]
                    } else {
                        value
                    }
                }
                Log.i("RTCXDevicePropertiesDataSource", "onDeviceEvent: properties=${properties}")
                onPropertiesChanged(uDeviceId, properties)
            }

            SubscribeEventTypeEnum.DEV_TRANS_MSG -> {

            }

            SubscribeEventTypeEnum.DEVICE_THING_EVENTS_NOTIFY -> {
                AppLogger.logD(TAG, "onDeviceEvent: DEVICE_THING_EVENTS_NOTIFY, data=$data")

                // Only the "events" key produces output: each nested entry becomes a listener
                // event named by its key, with its value as data. Nested keys are cast to String.
                data.forEach { (key, value) ->
                    if (key == "events") {
                        (value as? Map<*, *>)?.forEach { (key, value) ->
                            onDeviceEventNotify(uDeviceId, key as String, value)
                        }
                    } else if (key == "IntelligentAlarm") {
                    }

                }
            }
        }
    }
}
