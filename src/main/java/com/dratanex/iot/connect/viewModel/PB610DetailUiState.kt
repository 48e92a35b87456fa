/*
 * Immutable detail-screen state that mixes nested UI models with raw values; soc, estimatedTime,
 * chargeStateEnum, chargeStateValue and socValue may be null.
 */
package com.dratanex.iot.connect.viewModel

data class PB610DetailUiState(
    val soc: SocUi?,
    val charge: ChargeUi,
    val estimatedTime: EstimatedTimeUi?,
    val temperature: PowerSummary,
    val powerSummary: PowerSummaryUi,
    val ports: ArrayList<*>,
    val warning: WarningState,
    val settings: SettingsUi,
    val chargeStateEnum: String?,
    val chargeStateValue: Byte?,
    val socValue: Float?,
)
