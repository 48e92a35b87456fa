/*
 * Immutable battery-info screen state: a nested BatteryHealthUi, a list of CellVoltageItem, an
 * optional DischargeDuration, and nine String fields, so values are formatted as text before
 * construction.
 */
package com.dratanex.iot.connect.viewModel

/**
 * toString is overridden, so its text starts with a different prefix than the class name, but
 * equals, hashCode and copy still come from the data class and cover all twelve fields.
 */
data class BatteryInfoUiState(
    val health: BatteryHealthUi,
    val manufacturerText: String,
    val modelText: String,
    val productionDateText: String,
    val seriesCountText: String,
    val cellVoltageItems: List<CellVoltageItem>,
    val cycleCountText: String,
    val ratedPowerText: String,
    val maxChargePowerText: String,
    val maxDischargePowerText: String,
    val totalDischargeCapacityText: String,
    val totalDischargeDuration: DischargeDuration?
) {
    // Debug output carries the PB610 prefix.
    override fun toString(): String =
        "PB610BatteryInfoUiState(health=$health, manufacturerText=$manufacturerText, modelText=$modelText, " +
            "productionDateText=$productionDateText, seriesCountText=$seriesCountText, " +
            "cellVoltageItems=$cellVoltageItems, cycleCountText=$cycleCountText, ratedPowerText=$ratedPowerText, " +
            "maxChargePowerText=$maxChargePowerText, maxDischargePowerText=$maxDischargePowerText, " +
            "totalDischargeCapacityText=$totalDischargeCapacityText, " +
            "totalDischargeDuration=$totalDischargeDuration)"
}
