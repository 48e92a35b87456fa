/*
 * Preformatted total input and output power strings for display.
 */
package com.dratanex.iot.connect.viewModel

data class PowerSummaryUi(
    val totalInputPowerText: String,
    val totalOutputPowerText: String
)
