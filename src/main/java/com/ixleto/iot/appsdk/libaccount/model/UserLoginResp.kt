/*
 * Carries a login result: the access token with its creation and expiry timestamps, plus the user,
 * tenant and app key, all required. Optional fields add a refresh token, nickname and account, and
 * region-change data giving a new gateway domain and protocol.
 */
package com.ixleto.iot.appsdk.libaccount.model

data class UserLoginResp(

    /**
     * 访问SDK的AccessToken
     */
    val accessToken: String,
    /**
     * 用户ID
     */
    val userId: Long,
    /**
     * 应用分配的接入keyID
     */
    val appKey: String,
    /**
     * 租户ID
     */
    val tenantId: Long,
    /**
     * AccessToken的创建时间戳
     */
    val accessTokenCreateTime: Long,
    /**
     * AccessToken的过期时间戳
     */
    val accessTokenExpireTime: Long,

    /**
     * RefreshToken
     */
    val refreshToken: String?,
    /**
     * 距离AccessToken过期的时间
     */
    val expireTime: Long?,


    /**
     * 用户昵称
     */
    val nickname: String?,
    /**
     * 第三方实际接入帐号
     */
    val account: String?,

    /**
     *  租户换服通知
     */
    val changeRegion: Int?,

    /**
     * 域Id
     */
    val regionId: Int?,

    /**
     * 新地址
     */
    val regionGatewayDomain: String?,

    /**
     * http/https
     */
    val regionGatewayProtocol: String?,
)
