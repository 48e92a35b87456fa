/*
 * Keeps the signed-in user's profile in a state flow seeded from the AuthManager session, and
 * sends account actions to the remote data source. Fetching, password changes, logout, account
 * deletion and consent withdrawal all go to the remote source. After a successful call, each of
 * them updates the session or ends it. Uploads go through the file upload repository under the
 * avatar business type. The flow is emptied by onCleared and refilled from the session by onLogin,
 * so it follows the session only when these hooks are called around session changes.
 */
package com.dratanex.care.repo.impl

import com.dratanex.care.domain.model.file.FileUploadBiz
import com.dratanex.care.domain.model.impl.User
import com.dratanex.care.domain.model.user.LoginResult
import com.dratanex.care.domain.repo.FileUploadRepository
import com.dratanex.care.domain.repo.ProfileRepository
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.remote.UserRemoteDataSource
import com.dratanex.network.dto.GetUserInfo
import app.auth.AuthManager
import user.ProfileUpdateRequest
import user.UserInfo2
import upload.UploadResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * 个人中心 Repository 实现
 * 管理用户信息 Flow 的发射和清空
 * 通过 FileUploadRepository 执行上传
 */
@Scoped
@Scope(RepoSessionScope::class)
class UserRepositoryImpl(
    private val remoteDataSource: UserRemoteDataSource,
    private val sessionManager: AuthManager,
    private val fileUploadRepository: FileUploadRepository
) : ProfileRepository {

    /** 用户信息 Flow，由 UserRepo 内部发射 */
    private val _userInfoFlow = MutableStateFlow<UserInfo2?>(
        sessionManager.session.value?.userInfo
    )
    /**
     * Read-only view for observers; only this class writes to the backing flow.
     */
    val userInfoFlow: StateFlow<UserInfo2?> = _userInfoFlow.asStateFlow()

    /**
     * 获取用户信息，成功后发射到 Flow
     */
    suspend fun fetchUserInfo(): Result<UserInfo2> {
        // A remote failure is passed through unchanged; the success branch can still fail.
        return remoteDataSource.getUserInfo().fold(
            onSuccess = { getUserInfo ->
                try {
                    // A successful response without userExtDto becomes a failure, because the
                    // exception from requireNotNull is caught below.
                    val userInfo = requireNotNull(getUserInfo.userExtDto) {
                        "userExtDto is null"
                    }
                    // The flow is set before the session, so observers of the flow see the new
                    // user info first.
                    _userInfoFlow.value = userInfo
                    sessionManager.updateUserInfo(userInfo)
                    Result.success(userInfo)
                } catch (e: Throwable) {
                    // Any exception from the session update is also caught and returned as a
                    // failure.
                    Result.failure(e)
                }
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * 更新用户信息
     */
    override suspend fun updateProfile(request: ProfileUpdateRequest): Result<Unit> {
        // Only pic is sent; when pic is null the map is empty and is still posted.
        val params = buildMap {
            request.pic?.let { put("pic", it) }
        }
        return remoteDataSource.updateUserInfo(params)
    }

    /**
     * 注销登录，清空本地 Token 和 UserInfo
     */
    suspend fun logout(): Result<Unit> {
        val result = remoteDataSource.logout()
        // The local session ends only if the server call succeeds, so a failed logout keeps the
        // current token.
        if (result.isSuccess) {
            sessionManager.logout()
        }
        return result
    }

    /**
     * 注销账号（需验证码）
     */
    suspend fun destroyAccount(code: String): Result<Unit> {
        val params = mapOf("code" to code)
        // A successful deletion also ends the local session, as logout does.
        val result = remoteDataSource.destroyUser(params)
        if (result.isSuccess) {
            sessionManager.logout()
        }
        return result
    }

    /**
     * 发送注销用户验证码
     */
    suspend fun sendDestroyCode(): Result<Unit> {
        return remoteDataSource.destroyUserSendCode()
    }

    /**
     * 撤销用户协议同意（需验证码）
     */
    suspend fun revokeConsent(code: String): Result<Unit> {
        val params = mapOf("code" to code)
        // Withdrawing consent is treated as ending the session as well.
        val result = remoteDataSource.revokeConsent(params)
        if (result.isSuccess) {
            sessionManager.logout()
        }
        return result
    }

    /**
     * 发送撤销同意验证码
     */
    suspend fun sendRevokeConsentCode(): Result<Unit> {
        return remoteDataSource.revokeConsentSendCode()
    }

    /**
     * 通过手机号或邮箱修改密码（需验证码）
     * @param mobile 非空时按手机号修改，否则按邮箱修改
     */
    suspend fun updatePassword(
        mobile: String?,
        email: String?,
        code: String,
        newPassword: String
    ): Result<LoginResult> {
        // 选择手机号或邮箱修改方式
        val result = if (mobile != null) {
            // Only whether mobile is null picks this route; its value is not put in the request.
            // An empty string still counts as non-null.
            val params = mapOf("mobileCode" to code, "password" to newPassword)
            remoteDataSource.mobileUpdatePassword(params)
        } else {
            val params = mapOf("emailCode" to code, "password" to newPassword)
            remoteDataSource.mailUpdatePassword(params)
        }
        // On success the new token pair replaces the stored one before a LoginResult is built from
        // the same user.
        return result.fold(
            onSuccess = { user ->
                // 密码修改成功后更新 token
                sessionManager.updateToken(user.getToken(), user.getRefreshToken())
                Result.success(com.dratanex.care.domain.model.user.LoginResult(
                    user.getToken(),
                    user.getRefreshToken(),
                    user.getUserInfo()
                ))
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * 发送修改密码验证码
     * @param isMobile true=发送到手机，false=发送到邮箱
     */
    suspend fun sendUpdatePasswordCode(isMobile: Boolean): Result<Unit> {
        // true sends the code by SMS route, false by mail route.
        return if (isMobile) {
            remoteDataSource.updatePwdSendMobileCode()
        } else {
            remoteDataSource.updatePwdSendMailCode()
        }
    }

    /**
     * 上传文件并返回文件 URL
     * 委托给 uploadAvatar 处理上传流程
     */
    suspend fun uploadFile(filePath: String): Result<String> {
        // Reduces the upload result to its access address, so a caller gets just the URL string.
        return uploadAvatar(filePath).fold(
            onSuccess = { Result.success(it.fileAccessAddress) },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * 上传头像文件
     * 委托给 FileUploadRepository 处理上传流程
     * @param filePath 本地文件路径
     * @return UploadResult 上传结果
     */
    override suspend fun uploadAvatar(filePath: String): Result<UploadResult> {
        // Every upload here is tagged as an avatar, including ones made through uploadFile.
        return fileUploadRepository.upload(filePath, FileUploadBiz.AppAvatar)
    }

    /**
     * 清空用户信息 Flow
     */
    override fun onCleared() {
        // Clears only the flow; the AuthManager session is left as it is.
        _userInfoFlow.value = null
    }

    override fun onLogin(isTourist: Boolean) {
        // Re-reads user info from the current session, giving null when there is no session.
        _userInfoFlow.value = sessionManager.session.value?.userInfo
    }
}
