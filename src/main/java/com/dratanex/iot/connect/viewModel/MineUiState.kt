/*
 * Immutable screen state holding a login flag, profile strings, a language label and menu items;
 * every field defaults to false, empty or an empty list.
 */
package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.commonui.viewmodel.UiState

data class MineUiState(
    val isLoggedIn: Boolean = false,
    val nickName: String = "",
    val account: String = "",
    val avatarUrl: String = "",
    val languageDescription: String = "",
    val menuItems: List<MineMenuItem> = emptyList(),
) : BaseBean, UiState
