package com.dratanex.iot.connect.viewModel

/** One cell's row on the battery page: its 1-based number and its voltage text. */
data class CellVoltageItem(val index: Int, val voltageText: String)
