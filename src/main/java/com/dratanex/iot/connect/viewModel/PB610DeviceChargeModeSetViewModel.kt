package com.dratanex.iot.connect.viewModel

import app.ui.theme.ToastTheme
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.manager.PowerBankDataManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

/** The device's charge mode as its state store holds it (`performanceMode`: 0 standard, 1 smart; null unknown). */
data class ChargeModeResult(val mode: Int?)

/**
 * The PB610 charge-mode page: reads the mode from the device's user config and writes it as the
 * thing-model property `performanceMode` (through the session-scoped [PowerBankBleManager]).
 * The device's MAC comes from the page (KoinParametersProvider: the intent's `extra_device_mac`, else the manager's current device).
 */
class PB610DeviceChargeModeSetViewModel(
    private val powerBankBleManager: PowerBankBleManager,
    private val deviceMac: String,
) : PB610BaseViewModel() {

    /** The product line's toast look comes from PB610UseCase, which is not in the build: the page keeps its default. */
    override val toastThemeFlow: Flow<ToastTheme> = emptyFlow()

    val connectionStateFlow: Flow<Boolean> = powerBankBleManager.connectionStateFlow(deviceMac)

    val chargeModeFlow: Flow<ChargeModeResult> =
        powerBankBleManager.deviceDataBaseFlow(deviceMac).map { ChargeModeResult(it.performanceMode?.toInt()) }.distinctUntilChanged()

    suspend fun checkConnected(): Boolean = powerBankBleManager.checkConnected(deviceMac)

    /** Asks the device for its user config; the mode arrives through [chargeModeFlow]. */
    suspend fun getUserConfig() {
        powerBankBleManager.getSession(deviceMac)?.commandService?.getUserConfig()
    }

    /** Writes the mode; true when the device accepted it. */
    suspend fun setChargeMode(mode: Int): Boolean =
        PowerBankDataManager(powerBankBleManager).setThingProperties(deviceMac, mapOf("performanceMode" to mode)).success

    suspend fun verifyConnectionAfterCmdFailure() = powerBankBleManager.verifyConnectionAfterTimeout(deviceMac)
}
