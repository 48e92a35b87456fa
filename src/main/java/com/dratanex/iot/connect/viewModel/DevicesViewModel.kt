package com.dratanex.iot.connect.viewModel

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dratanex.bluetooth.BluetoothChangedObserver
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.repo.usecase.BleUseCase
import com.dratanex.care.repo.usecase.HomeDeviceListUseCase
import com.dratanex.commonui.viewmodel.BaseViewModel
import com.dratanex.iot.connect.data.ConnectionType
import com.dratanex.iot.connect.data.ViewMode
import deviceinfo.DeviceInfo2
import devicecard.DeviceItem
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import prefs.AppSettings

/**
 * The Device tab's state: the home device list (BLE, USB and cloud state mixed by
 * [HomeDeviceListUseCase]) as cards, the view mode (kept in the app settings), refresh, unbind,
 * BLE connect and the one-shot effects. Written from DevicesFragment's calls.
 */
class DevicesViewModel(
    savedStateHandle: SavedStateHandle,
    private val homeDeviceListUseCase: HomeDeviceListUseCase,
    private val deviceRepository: DeviceRepository,
    private val productRepository: ProductRepository,
    private val bleUseCase: BleUseCase,
    private val appSettings: AppSettings,
) : BaseViewModel(savedStateHandle) {

    private val _viewMode = MutableStateFlow(
        ViewMode.entries.firstOrNull { it.name == appSettings.homeViewMode } ?: ViewMode.GRID
    )
    val viewMode: StateFlow<ViewMode> = _viewMode.asStateFlow()

    private val effects = Channel<DeviceUiEffect>(Channel.BUFFERED)
    val effect: Flow<DeviceUiEffect> = effects.receiveAsFlow()

    val cardInfoList: StateFlow<List<DeviceItem>> = homeDeviceListUseCase.getHomeDeviceListState()
        .map { list -> list.map(::toCard) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** deviceId and product serial of the device last opened or shown as a big card. */
    private var lastVisited: Pair<String, String>? = null

    /** After the home data is in: the first refresh, then the auto-connect of BLE devices. */
    fun init() {
        viewModelScope.launch {
            refreshDevices()
            autoConnectDevices()
        }
    }

    suspend fun refreshDevices(): Result<Unit> = homeDeviceListUseCase.refreshDevices()

    /** Device images follow the product catalog's current icons. */
    fun refreshDynamicImages() {
        viewModelScope.launch {
            deviceRepository.syncDeviceImages(productRepository.getLocalDeviceIcons())
        }
    }

    fun toggleViewMode() {
        val mode = if (_viewMode.value == ViewMode.GRID) ViewMode.BIG_CARD else ViewMode.GRID
        appSettings.setHomeViewMode(mode.name)
        _viewMode.value = mode
    }

    /** While the caller runs: Bluetooth turned on starts the auto-connect again. */
    suspend fun observeBluetoothState() {
        BluetoothChangedObserver(GlobalContext.get().get<Context>()) { on ->
            if (on) viewModelScope.launch { autoConnectDevices() }
        }.autoRegisterBleReceiver()
    }

    fun setLastVisitedDeviceIdentity(deviceId: String, productSerialNo: String) {
        lastVisited = deviceId to productSerialNo
    }

    fun onBigCardPageSelected(position: Int) {
        cardInfoList.value.getOrNull(position)?.let {
            setLastVisitedDeviceIdentity(it.deviceId, it.homeDevice.device.productSerialNo)
        }
    }

    /** The list position of the last visited device, once; -1 when there is none. */
    fun consumeLastVisitedDevicePosition(): Int {
        val visited = lastVisited ?: return -1
        lastVisited = null
        return cardInfoList.value.indexOfFirst {
            it.deviceId == visited.first && it.homeDevice.device.productSerialNo == visited.second
        }
    }

    /** Unbinds the device (database row, then the cloud); the outcome comes back as an effect. */
    suspend fun unbindDevice(deviceId: String) {
        val device = deviceRepository.deviceListFlow.value.firstOrNull { it.deviceId == deviceId }
        val result = device?.let { deviceRepository.unbindDevice(it) }
        effects.send(
            if (result?.isSuccess == true) DeviceUiEffect.UnbindSuccess(deviceId) else DeviceUiEffect.UnbindFailed(deviceId)
        )
    }

    /** Renames the device (database, then the cloud). */
    suspend fun renameDev(device: DeviceInfo2, name: String): Result<Unit> = deviceRepository.updateDeviceName(device, name)

    /** Connects a BLE device other than the PB610 through its BLE session. */
    suspend fun connectBle(device: DeviceInfo2): Result<Unit> =
        bleUseCase.getOrCreateBleSession(device.bleMac, device.deviceModel).mapCatching { it.connectDeviceProtocol().getOrThrow() }

    private suspend fun autoConnectDevices() {
        cardInfoList.value
            .filter { it.homeDevice.autoConnectBle && !it.homeDevice.bleStatus.isConnected }
            .forEach { effects.send(DeviceUiEffect.AutoConnectDevice(it)) }
    }

    private fun toCard(home: HomeDevice<out DeviceInfo2>) = DeviceItem(
        deviceId = home.device.deviceId,
        deviceName = home.device.deviceName,
        imageUrl = home.device.image,
        connectionType = when (home) {
            is HomeDevice.USBPBDevice -> ConnectionType.USB
            is HomeDevice.RTCXZCDevice -> ConnectionType.WIFI
            else -> ConnectionType.BLUETOOTH
        },
        connectionState = home.bleStatus,
        batteryLevel = null,
        homeDevice = home,
    )
}
