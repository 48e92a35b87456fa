/*
 * Holds the environment list, the selected entry (null when none) and a keyword string, each
 * defaulting to empty.
 */
package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.commonui.viewmodel.UiState
import env.CountryInfo2

data class EnvUiState(
    val envList: List<CountryInfo2> = emptyList(),
    val select: CountryInfo2? = null,
    val keyword: String = ""
) : UiState, BaseBean
