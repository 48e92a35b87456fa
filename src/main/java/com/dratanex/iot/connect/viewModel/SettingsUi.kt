/*
 * Settings display values; chargeModeTextRes may be null, the mode flag may not.
 */
package com.dratanex.iot.connect.viewModel

data class SettingsUi(
    val chargeModeTextRes: Int?,
    val lowCurrentModeEnabled: Boolean
)
