package com.dratanex.iot.connect.viewModel

import app.ui.theme.ToastTheme
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.thingmodel.PowerBankDataBaseState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

/**
 * The PB610 battery page: the device's battery values as display texts, from its state store
 * (read through the session-scoped [PowerBankBleManager]).
 */
class PB610BatteryInfoViewModel(
    private val powerBankBleManager: PowerBankBleManager,
    private val deviceMac: String,
) : PB610BaseViewModel() {

    /** The product line's toast look comes from PB610UseCase, which is not in the build: the page keeps its default. */
    override val toastThemeFlow: Flow<ToastTheme> = emptyFlow()

    val connectionStateFlow: Flow<Boolean> = powerBankBleManager.connectionStateFlow(deviceMac)

    val batteryInfoFlow: Flow<BatteryInfoUiState> = powerBankBleManager.deviceDataBaseFlow(deviceMac).map { it.toBatteryInfo() }

    /** When the device is connected, asks it for its device info again (the values arrive through [batteryInfoFlow]). */
    suspend fun checkConnected(): Boolean {
        if (!powerBankBleManager.checkConnected(deviceMac)) return false
        powerBankBleManager.getSession(deviceMac)?.commandService?.getDevInfo()
        return true
    }

    private fun PowerBankDataBaseState.toBatteryInfo() = BatteryInfoUiState(
        health = healthOf(cellHealth ?: 0),
        manufacturerText = batteryManufacturer ?: "--",
        modelText = batteryModel ?: "--",
        productionDateText = batteryProductionDate?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(it * 1000)) } ?: "--",
        seriesCountText = batterySeriesCount?.toString() ?: "--",
        cellVoltageItems = cellVoltages.mapIndexed { i, mv -> CellVoltageItem(i + 1, String.format(Locale.US, "%.3fV", mv / 1000.0)) },
        cycleCountText = cellCycleCount?.toString() ?: "--",
        ratedPowerText = watts(ratedPower, ratedPowerDecimal),
        maxChargePowerText = watts(maxChargePower, maxChargePowerDecimal),
        maxDischargePowerText = watts(maxDischargePower, maxDischargePowerDecimal),
        totalDischargeCapacityText = totalDischargeCapacity?.let { "${it}mAh" } ?: "--",
        totalDischargeDuration = totalDischargeTime?.let { DischargeDuration(it) },
    )

    private companion object {
        /** (12, 5) → "12.05W", (12, 50) → "12.5W", (12, null) → "12W" (UiUtils.formatWatts' rule). */
        fun watts(power: Int?, decimal: Int?): String {
            if (power == null) return "--"
            val fraction = decimal?.takeIf { it > 0 }?.toString()?.padStart(2, '0')?.trimEnd('0')
            return if (fraction == null) "${power}W" else "$power.${fraction}W"
        }

        /** 80 and above healthy, 60–79 sub-healthy, below 60 unhealthy (UiUtils.batteryHealthOf's rule). */
        fun healthOf(level: Int): BatteryHealthUi {
            val percent = level.coerceIn(0, 100)
            return when {
                percent >= 80 -> BatteryHealthUi(percent, "$percent%", R.string.str110000000000198, R.string.str110000000000199, R.color.pb610_battery_health_healthy)
                percent >= 60 -> BatteryHealthUi(percent, "$percent%", R.string.str110000000000200, R.string.str110000000000201, R.color.pb610_battery_health_sub_healthy)
                else -> BatteryHealthUi(percent, "$percent%", R.string.str110000000000202, R.string.str110000000000203, R.color.pb610_battery_health_unhealthy)
            }
        }
    }
}
