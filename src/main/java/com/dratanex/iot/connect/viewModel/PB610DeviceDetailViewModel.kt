package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.viewModelScope
import app.device.product.PowerBankModel
import app.ui.theme.DashboardThemeFactory
import app.ui.theme.DetailTheme
import app.ui.theme.ToastTheme
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.manager.PowerBankDataManager
import com.dratanex.thingmodel.PowerBankDataBaseState
import com.dratanex.thingmodel.ThingWriteResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * The PB610 detail screen: the device's BLE connection (through the session-scoped
 * [PowerBankBleManager]), its state store and its detail look.
 */
class PB610DeviceDetailViewModel(
    private val powerBankBleManager: PowerBankBleManager,
    private val deviceRepository: DeviceRepository,
    private val deviceMac: String,
) : PB610BaseViewModel() {
    enum class ConnectionState { CONNECTED, CONNECTING, DISCONNECTED }

    /** One-off events for the screen (UiEventCollector). */
    sealed interface UiEvent {
        data class ShowToast(val resId: Int, val isSuccess: Boolean) : UiEvent
        data class ConnectionFailed(val showToastOnly: Boolean) : UiEvent
        object PairingInvalid : UiEvent
    }

    /** The product line's toast look comes from PB610UseCase, which is not in the build: the page keeps its default. */
    override val toastThemeFlow: Flow<ToastTheme> = emptyFlow()

    /** The product line (PB610UseCase) is not in the build: the standard look. */
    val isCollaborationDeviceFlow = MutableStateFlow(false)
    val detailThemeFlow: StateFlow<DetailTheme> = MutableStateFlow(DashboardThemeFactory.createTheme(true))
    /** The catalog's product image is not looked up: the theme's placeholder is shown. */
    val productImageUrl: String? = null
    /** The device's wallpaper store (prefs.WallpaperStore) is not in the build: the first preset. */
    val selectedWallpaperFlow: StateFlow<WallpaperState> = MutableStateFlow(WallpaperState.Preset(0, R.mipmap.pb610_bg_1))

    val isLoading = MutableStateFlow(false)
    val uiEvent = MutableSharedFlow<UiEvent>(extraBufferCapacity = 4)

    private val _connectionState = MutableStateFlow(
        if (powerBankBleManager.isConnected(deviceMac)) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
    )
    val connectionStateFlow: StateFlow<ConnectionState> = _connectionState
    val currentConnectionState: ConnectionState get() = _connectionState.value

    val powerBankDataBaseFlow: StateFlow<PowerBankDataBaseState> = powerBankBleManager.deviceDataBaseFlow(deviceMac)

    private var connectJob: Job? = null

    init {
        viewModelScope.launch {
            powerBankBleManager.connectionStateFlow(deviceMac).collect { connected ->
                // A link that is not up yet while a connect runs stays CONNECTING.
                if (connected) _connectionState.value = ConnectionState.CONNECTED
                else if (connectJob?.isActive != true) _connectionState.value = ConnectionState.DISCONNECTED
            }
        }
    }

    fun getInitialDetailTheme(): DetailTheme = detailThemeFlow.value

    fun isCollaborationDevice(): Boolean = isCollaborationDeviceFlow.value

    /** Connects the device with the model of its bound record; a [byUser] failure offers the connection help. */
    fun connectDevice(byUser: Boolean) {
        if (connectJob?.isActive == true || powerBankBleManager.isConnected(deviceMac)) return
        _connectionState.value = ConnectionState.CONNECTING
        connectJob = viewModelScope.launch {
            // A PB610 known only by its MAC is the BLE model (as the factory test connects it).
            val model = deviceRepository.findDeviceByMac(deviceMac)?.deviceModel
                ?: PowerBankModel.PowerBankType.PowerBankType196614
            var failure: Throwable? = null
            powerBankBleManager.connect(deviceMac, model, onFailure = { failure = it })
            _connectionState.value =
                if (powerBankBleManager.isConnected(deviceMac)) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
            failure?.let { e ->
                AppLogger.e(TAG, "connectDevice failed: ${e.message}")
                if (byUser) uiEvent.tryEmit(UiEvent.ConnectionFailed(showToastOnly = false))
            }
        }
    }

    fun disconnectDevice() {
        powerBankBleManager.disconnect(deviceMac)
    }

    fun getChargeSmallFromUserConfig(state: PowerBankDataBaseState): Boolean = state.lowCurrentMode?.toInt() == 1

    suspend fun checkConnected(): Boolean = powerBankBleManager.checkConnected(deviceMac)

    /** Writes the device's low-current mode (thing property `lowCurrentMode`, 1 on). */
    suspend fun setLowCurrentMode(enabled: Boolean): ThingWriteResult =
        PowerBankDataManager(powerBankBleManager).setThingProperties(deviceMac, mapOf("lowCurrentMode" to if (enabled) 1 else 0))

    suspend fun verifyConnectionAfterCmdFailure() = powerBankBleManager.verifyConnectionAfterTimeout(deviceMac)

    /** The device's charge state ("charging", "chargeDischarge", …), null when unknown. */
    fun getCurrentChargeStateEnum(): String? = powerBankDataBaseFlow.value.chargeStateEnum

    /** The device's pairing is gone: its link is dropped and it leaves the phone's device list. */
    fun removeDeviceFromBindList() {
        powerBankBleManager.disconnect(deviceMac)
        viewModelScope.launch { deviceRepository.findDeviceByMac(deviceMac)?.let { deviceRepository.unbindDevice(it) } }
    }

    fun getExceptionIds(state: PowerBankDataBaseState): List<Int> = state.systemExceptionBits

    /** Title and text of a single known warning; none here, so the warning row opens the exception list. */
    fun getWarningPair(exceptionIds: List<Int>): Pair<Int, Int>? = null

    private companion object {
        const val TAG = "PB610DeviceDetailVM"
    }
}
