package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.user.LoginRequest
import com.dratanex.care.domain.model.user.LoginResult
import com.dratanex.care.domain.model.user.RegisterRequest
import com.dratanex.care.domain.model.user.VerificationCodeRequest
import env.CountryInfo2

/**
 * The account repository (AuthRepositoryImpl): verification codes, sign-in, registration and the
 * forgotten-password reset. A successful sign-in or registration stores the session for [env].
 */
interface MarkerRepository {
    suspend fun sendVerificationCode(request: VerificationCodeRequest): Result<Unit>
    suspend fun login(env: CountryInfo2, request: LoginRequest, destroyFlag: Int): Result<LoginResult>
    suspend fun register(env: CountryInfo2, request: RegisterRequest): Result<LoginResult>
    suspend fun findPassword(mobile: String?, email: String?, code: String, newPassword: String): Result<Unit>
}
