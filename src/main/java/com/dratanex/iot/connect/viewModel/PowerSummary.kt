package com.dratanex.iot.connect.viewModel

/** A summary row of the detail screen (value and unit text, optional label and icons), as the temperature row. */
data class PowerSummary(
    val valueText: String,
    val unitText: String,
    val labelRes: Int?,
    val startIconRes: Int?,
    val endIconRes: Int?,
)
