/*
 * Immutable bundle of battery-health display values: progress, percent text, three Int ids.
 */
package com.dratanex.iot.connect.viewModel

data class BatteryHealthUi(
    val progress: Int,
    val percentText: String,
    val statusTextRes: Int,
    val warningTextRes: Int,
    val statusColorRes: Int
)
