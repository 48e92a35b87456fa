/*
 * Runs the account flows: sending verification codes, login, registration and password recovery.
 * Each method builds a request body map from its sealed request type, calls the matching userApi
 * endpoint and turns the response into a Result. Login and registration then hand the token,
 * refresh token and user info to the AuthManager taken from the Koin global context, and return
 * the same three values as a LoginResult. API failures pass through unchanged, while exceptions
 * thrown in that session step become a failed Result.
 */
package com.dratanex.care.repo

import app.auth.AuthManager
import env.CountryInfo2
import com.dratanex.care.domain.model.user.CodeScene
import com.dratanex.care.domain.model.user.LoginRequest
import com.dratanex.care.domain.model.user.LoginResult
import com.dratanex.care.domain.model.user.RegisterRequest
import com.dratanex.care.domain.model.user.VerificationCodeRequest
import com.dratanex.care.domain.repo.MarkerRepository
import com.dratanex.network.client.ApiClient
import org.koin.core.annotation.Single
import org.koin.core.context.GlobalContext

/**
 * Registered with Koin as a single shared instance.
 */
@Single
class AuthRepositoryImpl : MarkerRepository {

    /**
     * Uses two exhaustive whens on the same request. The first picks the body key and the second
     * picks the endpoint by channel and scene. For example, Email with FIND_PASSWORD sends
     * {"email": ...} to findPwdSendMailCode.
     */
    override suspend fun sendVerificationCode(request: VerificationCodeRequest): Result<Unit> {
        val body: Map<String, Any?> = when (request) {
            is VerificationCodeRequest.Mobile -> mapOf("mobile" to request.mobile)
            is VerificationCodeRequest.Email -> mapOf("email" to request.email)
        }
        val resp = when (request) {
            is VerificationCodeRequest.Mobile -> when (request.scene) {
                CodeScene.LOGIN -> ApiClient.userApi.loginSendMobileCode(body)
                CodeScene.REGISTER -> ApiClient.userApi.registerSendMobileCode(body)
                CodeScene.FIND_PASSWORD -> ApiClient.userApi.findPwdSendMobileCode(body)
                // UPDATE_PASSWORD throws here instead of returning Result.failure, so callers get
                // an exception from this suspend call rather than a failed Result.
                CodeScene.UPDATE_PASSWORD -> throw IllegalArgumentException("UPDATE_PASSWORD should use IUserRepository.sendUpdatePasswordCode()")
            }
            is VerificationCodeRequest.Email -> when (request.scene) {
                CodeScene.LOGIN -> ApiClient.userApi.emailCodeLoginSendMailCode(body)
                CodeScene.REGISTER -> ApiClient.userApi.registerSendEmailCode(body)
                CodeScene.FIND_PASSWORD -> ApiClient.userApi.findPwdSendMailCode(body)
                CodeScene.UPDATE_PASSWORD -> throw IllegalArgumentException("UPDATE_PASSWORD should use IUserRepository.sendUpdatePasswordCode()")
            }
        }
        // Only success or failure is kept, and the response payload is dropped.
        return resp.fold(
            onSuccess = { Result.success(Unit) },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun login(env: CountryInfo2, request: LoginRequest, destroyFlag: Int): Result<LoginResult> {
        val baseParams: Map<String, Any?> = when (request) {
            is LoginRequest.MobilePassword -> mapOf("mobile" to request.mobile, "password" to request.password)
            is LoginRequest.MobileCode -> mapOf("mobile" to request.mobile, "mobileCode" to request.code)
            is LoginRequest.EmailPassword -> mapOf("email" to request.email, "password" to request.password)
            is LoginRequest.EmailCode -> mapOf("email" to request.email, "emailCode" to request.code)
        }
        // A destroyFlag of 0 leaves the field out of the body, and any other value is added. mapOf
        // is read-only, so a mutable copy is made first. For example, MobileCode with destroyFlag
        // = 1 sends mobile, mobileCode and destroyFlag = 1.
        val body: Map<String, Any?> = if (destroyFlag == 0) baseParams else (baseParams.toMutableMap().apply { put("destroyFlag", destroyFlag) })
        val resp = when (request) {
            is LoginRequest.MobilePassword -> ApiClient.userApi.mobilePasswordLogin(body)
            is LoginRequest.MobileCode -> ApiClient.userApi.mobileCodeLogin(body)
            is LoginRequest.EmailPassword -> ApiClient.userApi.emailPasswordLogin(body)
            is LoginRequest.EmailCode -> ApiClient.userApi.emailCodeLogin(body)
        }
        // The session is stored before the LoginResult is built. If AuthManager lookup or its
        // login throws, runCatching returns a failure instead of propagating.
        return resp.fold(
            onSuccess = {
                runCatching {
                    GlobalContext.get().get<AuthManager>().login(env, it.getToken(), it.getRefreshToken(), it.getUserInfo())
                    LoginResult(token = it.getToken(), refreshToken = it.getRefreshToken(), userInfo = it.getUserInfo())
                }
            },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun register(env: CountryInfo2, request: RegisterRequest): Result<LoginResult> {
        // countryCode comes from the request, not from env. env is only passed to AuthManager
        // after success.
        val body: Map<String, Any?> = when (request) {
            is RegisterRequest.Mobile -> mapOf(
                "countryCode" to request.countryCode,
                "mobile" to request.mobile,
                "mobileCode" to request.code,
                "password" to request.password
            )
            is RegisterRequest.Email -> mapOf(
                "countryCode" to request.countryCode,
                "email" to request.email,
                "emailCode" to request.code,
                "password" to request.password
            )
        }
        val resp = when (request) {
            is RegisterRequest.Mobile -> ApiClient.userApi.mobileRegister(body)
            is RegisterRequest.Email -> ApiClient.userApi.emailRegister(body)
        }
        // Same session step as login: a successful registration also logs the user in.
        return resp.fold(
            onSuccess = { login ->
                runCatching {
                    GlobalContext.get().get<AuthManager>().login(env, login.getToken(), login.getRefreshToken(), login.getUserInfo())
                    LoginResult(token = login.getToken(), refreshToken = login.getRefreshToken(), userInfo = login.getUserInfo())
                }
            },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun findPassword(
        mobile: String?,
        email: String?,
        code: String,
        newPassword: String
    ): Result<Unit> {
        // A non-null mobile wins even when email is also given. If both are null, the email branch
        // runs and sends an empty string as the email.
        val resp = if (mobile != null) {
            ApiClient.userApi.mobileFindPassword(
                body = mapOf(
                    "mobile" to mobile,
                    "mobileCode" to code,
                    "password" to newPassword
                )
            )
        } else {
            ApiClient.userApi.mailFindPassword(
                body = mapOf(
                    "email" to (email ?: ""),
                    "emailCode" to code,
                    "password" to newPassword
                )
            )
        }
        return resp.fold(
            onSuccess = { Result.success(Unit) },
            onFailure = { Result.failure(it) }
        )
    }
}
