/*
 * Holds a token with its expiry time and a random string.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class LivingCreateTokenResp(
    val token: String,
    val expiredTime: Long,
    val random: String
)
