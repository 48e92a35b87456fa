/*
 * One-shot effect carrying the environment entry in effect after a successful switch.
 */
package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.BaseBean
import env.CountryInfo2

sealed class EnvUiEffect {
    data class SwitchSuccess(val env: CountryInfo2) : EnvUiEffect(), BaseBean
}
