/*
 * Edits the user profile by request and uploads an avatar file, each completing as a Result.
 */
package com.dratanex.care.domain.repo

import upload.UploadResult
import user.ProfileUpdateRequest

/**
 * 个人信息仓库接口
 * 定义用户信息管理相关功能
 */
interface ProfileRepository : RepositoryLifecycle {
    suspend fun updateProfile(request: ProfileUpdateRequest): Result<Unit>

    suspend fun uploadAvatar(filePath: String): Result<UploadResult>
}
