package com.dratanex.iot.connect.viewModel

/** The detail screen's estimated-time line: a string resource and its format arguments (none: the text as is). */
data class EstimatedTimeUi(val textRes: Int, val formatArgs: List<Any>)
