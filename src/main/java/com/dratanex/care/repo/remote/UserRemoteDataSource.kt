/*
 * Wraps the user endpoints of the network API for one repository session. Each method fetches the
 * user API from ApiClient on every call and passes back its Result. Calls whose response body is
 * not needed turn success into Result.success(Unit), and a failure keeps its original exception. A
 * profile update takes two calls in order: a sid is fetched first, then sent along with the edited
 * fields.
 */
package com.dratanex.care.repo.remote

import com.dratanex.care.domain.model.impl.User
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.network.api.UserApi
import com.dratanex.network.client.ApiClient
import com.dratanex.network.dto.GetUserInfo
import com.dratanex.network.dto.SidInfo
import com.dratanex.network.dto.UpdateUserInfo
import java.io.File
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * Koin keeps one instance per RepoSessionScope, so this object lives and ends with that scope.
 */
@Scope(RepoSessionScope::class)
@Scoped
class UserRemoteDataSource {
    suspend fun getUserInfo(): Result<GetUserInfo> {
        val api = ApiClient.getUserApi()
        return api.getUserInfo()
    }

    suspend fun updateUserInfo(params: Map<String, Any>): Result<Unit> {
        val api = ApiClient.getUserApi()
        // 组装 UpdateUserInfo 参数
        // 1. 调用 getSidInfo 获取 sid
        val sidResult = api.getSidInfo()
        // The !! cannot throw here, since a failed Result always holds an exception. The failure
        // is returned as it is, and no update request is sent.
        if (sidResult.isFailure) return Result.failure(sidResult.exceptionOrNull()!!)
        val sidInfo = sidResult.getOrThrow()
        val updateUserInfo = UpdateUserInfo().apply {
            // 2. 安全填充属性
            params["nickName"]?.let { nickName = it.toString() }
            params["pic"]?.let { pic = it.toString() }
            params["realName"]?.let { realName = it.toString() }
            params["sex"]?.let { sex = it.toString() }
            params["birthDate"]?.let { birthDate = it.toString() }
            params["sign"]?.let { sign = it.toString() }
            // 3. sid 填充
            sid = sidInfo.sid
        }
        // 4. 调用 updateUserInfo
        val result = ApiClient.getUserApi().updateUserInfo(updateUserInfo)
        // Drops the response payload, so callers see only success or the original exception. The
        // same pattern repeats in the other Unit-returning methods.
        return if (result.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(result.exceptionOrNull()!!)
        }
    }

    // 注销用户
    suspend fun destroyUser(params: Map<String, Any>): Result<Unit> {
        val api = ApiClient.getUserApi()
        // The params map is forwarded unchanged, and its keys are not checked here.
        val result = api.destoryUser(params) 
        return if (result.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(result.exceptionOrNull()!!)
        }
    }

    suspend fun destroyUserSendCode(): Result<Unit> {
        val api = ApiClient.getUserApi()
        val result = api.destoryUserSendCode()
        return if (result.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(result.exceptionOrNull()!!)
        }
    }

    suspend fun logout(): Result<Unit> {
        val api = ApiClient.getUserApi()
        val result = api.userLogout()
        return if (result.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(result.exceptionOrNull()!!)
        }
    }

    /**
     * Unlike the Unit-mapped calls, the password updates pass the API's Result<User> straight
     * through.
     */
    suspend fun mobileUpdatePassword(params: Map<String, Any>): Result<User> {
        val api = ApiClient.getUserApi()
        return api.mobileUpdatePassword(params)
    }

    suspend fun mailUpdatePassword(params: Map<String, Any>): Result<User> {
        val api = ApiClient.getUserApi()
        return api.mailUpdatePassword(params)
    }

    suspend fun updatePwdSendMobileCode(): Result<Unit> {
        val api = ApiClient.getUserApi()
        val result = api.updatePwdSendMobileCode()
        return if (result.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(result.exceptionOrNull()!!)
        }
    }

    suspend fun updatePwdSendMailCode(): Result<Unit> {
        val api = ApiClient.getUserApi()
        val result = api.updatePwdSendMailCode()
        return if (result.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(result.exceptionOrNull()!!)
        }
    }

    suspend fun revokeConsent(params: Map<String, Any>): Result<Unit> {
        val api = ApiClient.getUserApi()
        val result = api.revokeConsent(params)
        return if (result.isSuccess) {
            Result.success(Unit)
        } else {
           Result.failure(result.exceptionOrNull()!!)
        }
    }

    suspend fun revokeConsentSendCode(): Result<Unit> {
        val api = ApiClient.getUserApi()
        val result = api.revokeConsentSendCode()
        return if (result.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(result.exceptionOrNull()!!)
        }
    }

    /**
     * Returns the upload's Boolean directly. No try/catch wraps it here, so an exception from
     * uploadToS3 reaches the caller rather than becoming a failed Result.
     */
    suspend fun uploadFile(file: File,url:String):Boolean{
       return ApiClient.instance.uploadToS3(file,url)
    }

}
