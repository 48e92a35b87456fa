package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.commonui.viewmodel.UiState

/**
 * 用户信息界面的 UI 状态
 */
data class UserProfileUiState(
    // 是否正在加载
    val isLoading: Boolean = false,
) : UiState, BaseBean
