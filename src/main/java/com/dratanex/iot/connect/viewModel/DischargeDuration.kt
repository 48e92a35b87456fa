package com.dratanex.iot.connect.viewModel

/** The battery's total discharge time, as the device reports it. */
data class DischargeDuration(val value: Int)
