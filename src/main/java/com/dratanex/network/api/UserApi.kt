/*
 * Declares the account endpoints: registration, login by password or one-time code, password
 * recovery and change, account deletion, consent revocation, token refresh, and profile reads and
 * updates. Code-based flows come in pairs: a send-code call goes first, and the next call submits
 * that code in its map body, as with loginSendMobileCode before mobileCodeLogin, or
 * destoryUserSendCode before destoryUser. The send-code calls for password change, deletion and
 * revocation take no body, unlike the register and login ones. Request maps hold Any? values, so
 * the callers and the server fix the keys and types, not this interface.
 */
package com.dratanex.network.api

import com.dratanex.care.domain.model.impl.User
import com.dratanex.network.dto.BaseUserData
import com.dratanex.network.dto.CountryInfo
import com.dratanex.network.dto.GetUserInfo
import com.dratanex.network.dto.MergeExpiryQueryResult
import com.dratanex.network.dto.SidInfo
import com.dratanex.network.dto.UpdateUserInfo
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface UserApi {

    /**
     * 获取服务热点信息
     */
    @POST("/app/v1/user/security/getSidInfo")
    suspend fun getSidInfo(): Result<SidInfo>

    /**
     * 根据邮箱发送验证码
     */
    @POST("/app/v1/user/register/sendEmailCode")
    @Headers("X-Encrypt: true")
    suspend fun registerSendEmailCode(@Body params: Map<String, Any?>): Result<BaseUserData>

    /**
     * 根据手机号发送验证码
     */
    @POST("/app/v1/user/register/sendMobileCode")
    @Headers("X-Encrypt: true")
    suspend fun registerSendMobileCode(@Body params: Map<String, Any?>): Result<BaseUserData>

    /**
     * 邮箱注册
     */
    @POST("/app/v1/user/register/emailRegister")
    @Headers("X-Encrypt: true")
    suspend fun emailRegister(@Body params: Map<String, Any?>): Result<User>

    /**
     * 手机号注册
     */
    @POST("/app/v1/user/register/mobileRegister")
    @Headers("X-Encrypt: true")
    suspend fun mobileRegister(@Body params: Map<String, Any?>): Result<User>

    /**
     * 找回密码 根据邮箱发送修改密码验证码
     */
    @POST("/app/v1/user/safe/findPwdSendMailCode")
    @Headers("X-Encrypt: true")
    suspend fun findPwdSendMailCode(@Body params: Map<String, Any?>): Result<BaseUserData>

    /**
     * 找回密码 根据手机号发送修改密码验证码
     */
    @POST("/app/v1/user/safe/findPwdSendMobileCode")
    @Headers("X-Encrypt: true")
    suspend fun findPwdSendMobileCode(@Body params: Map<String, Any?>): Result<BaseUserData>

    /**
     * 修改密码 根据邮箱发送修改密码验证码
     */
    @POST("/app/v1/user/safe/updatePwdSendMailCode")
    suspend fun updatePwdSendMailCode(): Result<BaseUserData>

    /**
     * 修改密码 根据手机号发送修改密码验证码
     */
    @POST("/app/v1/user/safe/updatePwdSendMobileCode")
    suspend fun updatePwdSendMobileCode(): Result<BaseUserData>

    /**
     * 忘记密码--邮箱修改密码
     */
    @Headers("X-Encrypt: true")
    @POST("/app/v1/user/safe/mailFindPassword")
    suspend fun mailFindPassword(@Body body: Map<String, Any?>): Result<BaseUserData>

    /**
     * 邮箱修改当前用户密码 验证当前密码
     */
    @Headers("X-Encrypt: true")
    @POST("/app/v1/user/safe/mailUpdatePassword")
    suspend fun mailUpdatePassword(@Body params: Map<String, Any?>): Result<User>

    /**
     * 忘记密码--手机修改密码
     */
    @Headers("X-Encrypt: true")
    @POST("/app/v1/user/safe/mobileFindPassword")
    suspend fun mobileFindPassword(@Body body: Map<String, Any?>): Result<BaseUserData>

    /**
     * 手机修改当前用户密码 验证当前密码
     */
    @Headers("X-Encrypt: true")
    @POST("/app/v1/user/safe/mobileUpdatePassword")
    suspend fun mobileUpdatePassword(@Body params: Map<String, Any?>): Result<User>

    /**
     * 获取用户信息
     */
    @POST("/app/v1/user/getUserInfo")
    suspend fun getUserInfo(): Result<GetUserInfo>

    /**
     * 获取国家列表 英文名 中文名 区号
     */
    @GET("/app/v1/system/country/list")
    suspend fun getCountryList(): Result<ArrayList<CountryInfo>>

    /**
     * 邮箱登录 - 密码登录
     */
    @POST("/app/v1/user/login/emailPasswordLogin")
    @Headers("X-Encrypt: true")
    suspend fun emailPasswordLogin(@Body params: Map<String, Any?>): Result<User>

    /**
     * 手机号登录 - 密码登录
     */
    @POST("/app/v1/user/login/mobilePasswordLogin")
    @Headers("X-Encrypt: true")
    suspend fun mobilePasswordLogin(@Body params: Map<String, Any?>): Result<User>

    /**
     * 邮箱验证码登录 - 第一步 [发送验证码]
     */
    @POST("/app/v1/user/login/emailCodeLoginSendMailCode")
    @Headers("X-Encrypt: true")
    suspend fun emailCodeLoginSendMailCode(@Body params: Map<String, Any?>): Result<BaseUserData>

    /**
     * 邮箱验证码登录 - 第二步 [邮箱登录]
     */
    @POST("/app/v1/user/login/emailCodeLogin")
    @Headers("X-Encrypt: true")
    suspend fun emailCodeLogin(@Body params: Map<String, Any?>): Result<User>

    /**
     * 手机验证码登录 - 第一步 [发送验证码]
     */
    @POST("/app/v1/user/login/loginSendMobileCode")
    @Headers("X-Encrypt: true")
    suspend fun loginSendMobileCode(@Body params: Map<String, Any?>): Result<BaseUserData>

    /**
     * 手机验证码登录 - 第二步 [手机登录]
     */
    @POST("/app/v1/user/login/mobileCodeLogin")
    @Headers("X-Encrypt: true")
    suspend fun mobileCodeLogin(@Body params: Map<String, Any?>): Result<User>

    /**
     * 用户注销
     */
    @POST("/app/v1/user/login/logout")
    suspend fun userLogout(): Result<BaseUserData>

    /**
     * 根据邮箱或手机号发送注销验证码
     */
    @POST("/app/v1/user/safe/destoryUserSendCode")
    suspend fun destoryUserSendCode(): Result<BaseUserData>

    /**
     * 注销账号
     */
    @POST("/app/v1/user/safe/destoryUser")
    @Headers("X-Encrypt: true")
    suspend fun destoryUser(@Body params: Map<String, Any?>): Result<BaseUserData>

    /**
     * 发送撤销授权验证码
     */
    @POST("/app/v1/user/safe/revokeConsentSendCode")
    suspend fun revokeConsentSendCode(): Result<BaseUserData>

    /**
     * 撤销授权
     */
    @Headers("X-Encrypt: true")
    @POST("/app/v1/user/safe/revokeConsent")
    suspend fun revokeConsent(@Body params: Map<String, Any?>): Result<BaseUserData>

    /**
     * 刷新token
     */
    @GET("/app/v1/user/security/refreshToken")
    suspend fun refreshToken(@Query("refreshToken") refreshToken: String): Result<User>

    /**
     * 查询合并请求剩余时间 分钟计算
     */
    @POST("/app/v1/user/account/merge/expiry/query")
    suspend fun queryMergeExpiry(): Result<MergeExpiryQueryResult>

    /**
     * 更新用户信息
     */
    @POST("/app/v1/user/updateUserInfo")
    suspend fun updateUserInfo(@Body request: UpdateUserInfo): Result<BaseUserData>

}
