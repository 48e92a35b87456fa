/*
 * Display values: percent text, integer progress, drawable resource and a full flag.
 */
package com.dratanex.iot.connect.viewModel

data class SocUi(
    val percentText: String,
    val progress: Int,
    val progressDrawableRes: Int,
    val isFull: Boolean
)
