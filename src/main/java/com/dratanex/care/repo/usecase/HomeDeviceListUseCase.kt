/*
 * Builds the home screen's device list as a flow of per-device connection states, and keeps the
 * backing device list in the repository up to date. At construction it starts two collectors, one
 * for login state and one for unbind events, and either can call refreshDevices. refreshDevices
 * fetches remote devices, merges RTCX data, syncs product images and then reinitialises the
 * property repository, in that order. getHomeDeviceListState rebuilds a combined flow whenever the
 * repository's list changes, and createHomeDeviceFlow picks a BLE, USB, cloud or plain BLE state
 * source for each device.
 */
package com.dratanex.care.repo.usecase

import com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel
import com.dratanex.care.domain.device.thing.ThingProperty
import com.dratanex.care.domain.device.thing.impl.LongThingProperty
import com.dratanex.care.domain.device.thing.impl.StringThingProperty
import com.dratanex.care.domain.enum_.ThingPropertyType
import com.dratanex.care.domain.model.BleDeviceConnectState
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.domain.repo.BleSessionRepository
import com.dratanex.care.domain.repo.DevicePropertyRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.domain.repo.RTCXLoginState
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.device.usb.USBConnectionState
import com.dratanex.device.usb.USBDeviceManager
import app.navigation.Action
import extra.DeviceExtraCloud
import deviceinfo.DeviceInfo2
import app.codec.DeviceModelChecker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import logging.AppLogger
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import app.device.product.PowerBankModel
import app.device.product.PowerBankChannelRegistry
import util.ByteArrayUtils
import app.viewmodel2.ScopedViewModel

/**
 * Koin creates one instance per RepoSessionScope, and the collectors started in init run in the
 * scope inherited from ScopedViewModel.
 */
@Scope(RepoSessionScope::class)
@Scoped
class HomeDeviceListUseCase(
    private val deviceRepository: DeviceRepository,
    private val rtcxUseCase: RTCXUseCase,
    private val devicePropertiesRepository: DevicePropertyRepository,
    private val bleUseCase: BleUseCase,
    private val productRepository: ProductRepository,
    private val bleRepository: BleSessionRepository
) : ScopedViewModel() {

    /**
     * Both collectors are launched separately, so login-driven and unbind-driven refreshes can run
     * at the same time.
     */
    init {
        scope.launchCoroutine {
            // Consecutive equal login states are dropped, so a repeated state does not refresh
            // twice.
            rtcxUseCase.loginState
                .distinctUntilChanged(::isSameLoginState)
                .collect { handleLoginState(it) }
        }

        scope.launchCoroutine {
            devicePropertiesRepository.observeUnbindEvent()
                .collect { handleDeviceUnbound(it) }
        }
    }

    private suspend fun handleLoginState(state: RTCXLoginState) {
        // Only Idle triggers a refresh, and it waits for RTCX; the returned Result is ignored
        // here.
        if (state is RTCXLoginState.Idle) refreshDevices(true)
    }

    private suspend fun handleDeviceUnbound(deviceId: String) {
        // Checks only the current snapshot of the list. An unbind for an unknown id is logged but
        // causes no refresh.
        val message = if (deviceRepository.deviceListFlow.value.any { it.deviceId == deviceId }) {
            refreshDevices(true)
            "Device $deviceId unbind, refresh dev"
        } else {
            "Device $deviceId unbind, but device find miss"
        }
        AppLogger.w(TAG, message)
    }

    /**
     * 创建 [device] 对应的 [HomeDevice] 流：按设备型号与附加信息选择 BLE、USB 或云端状态源。
     */
    private suspend fun createHomeDeviceFlow(device: DeviceInfo2): Flow<HomeDevice<out DeviceInfo2>> {
        // A session is requested for every device before any branch is chosen, including USB and
        // unsupported models. A failed Result falls back to a flow fixed at Paused.
        val connectionStateFlow = bleUseCase.getOrCreateBleSession(
            device.bleMac,
            device.deviceModel
        ).getOrNull()?.connectionState
            ?: run {
                AppLogger.e(TAG, "Get BleConnectionStateFlow error, device: $device ", null)
                // This fallback never changes. In the final branch below, Paused maps to
                // Disconnected.
                MutableStateFlow(Action.Paused)
            }

        // Branch order decides the source. A model with a LOCAL_BLE profile uses BLE even if it is
        // also in allTypes, and power-bank models never reach the DeviceModelChecker test.
        return when {
            // 支持本地 BLE 接入的充电宝：状态由 BLE 连接状态驱动
            PowerBankChannelRegistry.findProfile(device.deviceModel, PowerBankDeviceAccessChannel.LOCAL_BLE) != null ->
                connectionStateFlow.map {
                    HomeDevice.BLEPB610Device(device, BleDeviceConnectState.fromState(it))
                }.distinctUntilChanged()

            device.deviceModel in PowerBankModel.PowerBankType.allTypes -> {
                val usbManager = USBDeviceManager.getInstance()
                // combine emits on a change to either USB flow. The local SN is queried again on
                // each emission.
                combine(
                    usbManager.connectionStateFlow,
                    usbManager.chipStateFlow
                ) { usbState, authenticated ->
                    // 本机识别到的设备 SN，用于身份判定
                    val localDeviceSN = usbManager.queryProperty(device.deviceId)
                    val state = when (usbState) {
                        USBConnectionState.CONNECTED -> when {
                            // With USB connected, a chip identity that matches the local SN and
                            // the product serial gives Connected. A null identity gives
                            // Connecting, because it is not yet known. A non-null identity that
                            // does not match gives Disconnected, so a plugged-in but different
                            // unit shows as disconnected.
                            authenticated != null &&
                                    authenticated.matches(localDeviceSN, device.productSerialNo) ->
                                BleDeviceConnectState.Connected
                            authenticated == null -> BleDeviceConnectState.Connecting
                            else -> BleDeviceConnectState.Disconnected
                        }
                        USBConnectionState.CONNECTING -> BleDeviceConnectState.Connecting
                        USBConnectionState.DISCONNECTED -> BleDeviceConnectState.Disconnected
                    }
                    AppLogger.d(
                        TAG,
                        "USB home state: deviceId=${device.deviceId}, localSN=$localDeviceSN, " +
                                "product=${device.productSerialNo}, usbState=$usbState, " +
                                "authenticatedIdentity=$authenticated, bleStatus=$state"
                    )
                    HomeDevice.USBPBDevice(device, state)
                }.distinctUntilChanged()
            }

            !DeviceModelChecker.isSupported(device.deviceModel) -> {
                AppLogger.e(TAG, "暂未兼容的设备类型：${device.deviceExtra?.javaClass?.simpleName}", null)
                // getHomeDeviceListState catches this exception and leaves only this device out of
                // the home list.
                throw IllegalArgumentException("暂未兼容")
            }

            // 云端设备：合并设备状态、本地状态时间戳、ZC 属性与 BLE 连接状态
            device.deviceExtra is DeviceExtraCloud -> {
                // combine emits only after all four flows have emitted once. A null ZC property
                // string becomes empty, and isShare is always false here.
                combine(
                    ThingProperty.statusProperty(device.deviceId, devicePropertiesRepository).valueFlow,
                    LongThingProperty(
                        device.deviceId,
                        devicePropertiesRepository,
                        ThingPropertyType.LocalStatusTimestamp
                    ).valueFlow,
                    StringThingProperty(
                        device.deviceId, devicePropertiesRepository,
                        ThingPropertyType.ZC_PROPERTIES
                    ).valueFlow,
                    connectionStateFlow
                ) { status, localTs, propertiesJson, actionState ->
                    HomeDevice.RTCXZCDevice(
                        device = device,
                        bleStatus = BleDeviceConnectState.fromState(actionState),
                        status = status,
                        isShare = false,
                        statusTimestamp = localTs,
                        properties = propertiesJson ?: ""
                    )
                }.distinctUntilChanged()
            }

            // 其余设备：仅靠 BLE 连接状态驱动
            else -> {
                // Idle maps to Connected and Active to Connecting. Every other action, including
                // the Paused fallback, maps to Disconnected.
                connectionStateFlow.map { action ->
                    val bleStatus = when {
                        action is Action.Idle -> BleDeviceConnectState.Connected
                        action is Action.Active -> BleDeviceConnectState.Connecting
                        else -> BleDeviceConnectState.Disconnected
                    }
                    HomeDevice.BLEZCDevice(
                        device = device,
                        bleStatus = bleStatus
                    )
                }.distinctUntilChanged()
            }
        }
    }

    /**
     * Collects the items of every subgroup in every group, drops items with no image and maps
     * serialNo to image; for a repeated serialNo the last item wins. Any exception is logged and
     * swallowed, so it never fails a refresh.
     */
    private suspend fun syncDeviceImagesFromProducts() {
        try {
            val imageMap = productRepository.productGroups.value
                .asSequence()
                .flatMap(::flattenSubGroupItems)
                .filter(::hasImage)
                .associate { it.serialNo to it.image }
            deviceRepository.syncDeviceImages(imageMap)
        } catch (e: Exception) {
            AppLogger.e(TAG, "syncDeviceImagesFromProducts failed: ${e.message}", null)
        }
    }

    /**
     * flatMapLatest cancels the previous combined flow when a new list arrives. The output keeps
     * the list's order, minus devices that were skipped.
     */
    fun getHomeDeviceListState(): Flow<List<HomeDevice<out DeviceInfo2>>> =
        deviceRepository.deviceListFlow
            .flatMapLatest { deviceList ->
                val deviceFlows = deviceList.mapNotNull {
                    // Only IllegalArgumentException is caught, which covers unsupported models.
                    // Other exceptions reach catch below.
                    try {
                        createHomeDeviceFlow(it)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                }
                // An empty list is emitted explicitly, so the screen still receives a value when
                // there are no usable devices.
                if (deviceFlows.isEmpty()) flowOf(emptyList())
                else combine(deviceFlows) { it.toList() }
            }
            .distinctUntilChanged()
            .catch { e ->
                AppLogger.e(TAG, "暂未兼容的设备类型：${e.message}", null)
                // After any other error, one empty list is emitted and the flow then completes, so
                // it stops following later list changes.
                emit(emptyList())
            }

    /**
     * 配对失效处理：释放 BLE 会话、解绑设备，再请求当前可见的宿主弹窗提示。
     * 任一步失败只记录日志，不影响后续步骤。
     */
    suspend fun handlePairingInvalid(mac: String) {
        AppLogger.i(TAG, "handlePairingInvalid: mac=$mac")
        // Wrapped in runCatching so that a release failure does not stop the unbind.
        runCatching { bleRepository.releaseDevice(mac) }
            .onFailure { AppLogger.e(TAG, "handlePairingInvalid releaseDevice fail: ${it.message}", null) }
        // unbindDevice returns a Result that is not null, so the warning is logged only when no
        // device has this MAC.
        deviceRepository.findDeviceByMac(mac)?.let { d ->
            deviceRepository.unbindDevice(d).onFailure { e ->
                AppLogger.e(TAG, "handlePairingInvalid unbindDevice fail: ${e.message}", null)
            }
        } ?: AppLogger.w(TAG, "handlePairingInvalid: device not found for mac=$mac")
        // The host is read once. If none is set, the dialog request is dropped, not queued.
        val host = ByteArrayUtils.pairingHost
        if (host == null) {
            AppLogger.i("PairingInvalidDialog", "requestShow dropped, no visible host, mac=$mac")
        } else {
            AppLogger.i("PairingInvalidDialog", "requestShow to ${host::class.java.simpleName}, mac=$mac")
            host.showPairingInvalidDialog(mac)
        }
    }

    /**
     * waitRtx is passed to fetchRemoteDevices; init uses true. If the fetch or the RTCX lookup
     * fails, the method returns before enrichAndUpdateDevices, so this method changes nothing.
     */
    suspend fun refreshDevices(waitRtx: Boolean = false): Result<Unit> {
        val remoteDevicesResult = deviceRepository.fetchRemoteDevices(waitRtx)
        remoteDevicesResult.onFailure { error ->
            AppLogger.d(TAG, "fetchRemoteDevices onFailure: $error")
            // The return inside the inline onFailure lambda leaves refreshDevices itself.
            return Result.failure(error)
        }
        // This cannot throw, because failure already returned above.
        val remoteDevices = remoteDevicesResult.getOrThrow()
        AppLogger.d(TAG, "fetchRemoteDevices Success")

        // The RTCX call is skipped when there are no RTCX devices. associateBy keeps the last
        // device for a repeated iotId.
        val rtcxDevicesMap = if (remoteDevices.rtcxIotDevices.isEmpty()) {
            emptyMap()
        } else {
            rtcxUseCase.getDevices(remoteDevices.rtcxIotDevices)
                .onFailure { error ->
                    AppLogger.d(TAG, "rtcxDeviceRepository onFailure: $error")
                    return Result.failure(error)
                }
                .getOrThrow()
                .associateBy { it.iotId }
        }

        deviceRepository.enrichAndUpdateDevices(rtcxDevicesMap)
        // Runs after enrichment; its own failures are only logged.
        syncDeviceImagesFromProducts()

        // The list is read again after enrichment and the image sync, so the property repository
        // sees the merged devices.
        val updatedDeviceList = deviceRepository.getDeviceList()
        devicePropertiesRepository.initDeviceList(updatedDeviceList)

        AppLogger.d(TAG, "refreshDevices finish")
        return Result.success(Unit)
    }

    companion object {
        private const val TAG = "HomeDeviceListUseCase"

        /**
         * This is plain equality, the same test distinctUntilChanged uses by default.
         */
        private fun isSameLoginState(left: RTCXLoginState, right: RTCXLoginState) = left == right
        private fun flattenSubGroupItems(productGroup: ProductGroup): Sequence<ProductItem> =
            productGroup.subGroups.asSequence().flatMap { subGroup -> subGroup.items.asSequence() }

        /**
         * Items with an empty image string are left out of the image map.
         */
        private fun hasImage(item: ProductItem): Boolean = item.image.isNotEmpty()
    }
}
