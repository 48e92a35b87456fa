package com.dratanex.iot.connect.viewModel

/** The PB610 settings page's rows: name and model of the bound record, the device's language and serial number. */
data class PB610UiState(
    val deviceName: String = "--",
    val deviceModelText: String = "--",
    val deviceLanguage: Byte? = null,
    val deviceLanguageTextRes: Int? = null,
    val serialNumber: String = "--",
)
