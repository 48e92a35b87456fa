package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.model.BaseBean
import upload.UploadResult

/**
 * 用户信息界面的 UI 效果
 */
sealed class UserProfileUiEffect {
    // 错误消息
    data class Error(val code: Int = 0, val message: String = "") : UserProfileUiEffect(), BaseBean

    // 上传成功
    data class AvatarUpdateSuccess(val uploadedFile: UploadResult = UploadResult("", "", "")) : UserProfileUiEffect(), BaseBean
}
