package com.ixleto.iot.appsdk.libsignaling.model

/**
 * Desc: gateway和mqtt domain/protocol的Pair
 */
data class RegionAddress(
    val domain: String?,
    val protocol: String?,
)
