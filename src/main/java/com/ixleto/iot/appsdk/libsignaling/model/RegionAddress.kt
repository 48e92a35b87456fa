package com.ixleto.iot.appsdk.libsignaling.model

import java.io.Serializable

/**
 * Desc: gateway和mqtt domain/protocol的Pair
 */
data class RegionAddress(
    val domain: String?,
    val protocol: String?,
) : Serializable
