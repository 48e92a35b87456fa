package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.BitmapFlag

/** The detail screen's exception bar: shown when [visible] with its title, colour and flag (level "critical" is an error). */
data class WarningState(
    val visible: Boolean,
    val titleRes: Int?,
    val colorRes: Int?,
    val flag: BitmapFlag?,
    val exceptionIds: List<Int>,
)
