package com.ixleto.iot.appsdk.libsignaling.model

import java.io.Serializable

/**
 * Desc: 信令服务地址
 */
data class SignalAddressInfo(
    val proto: String,
    val ip: String,
    val port: Int? = 80,
) : Serializable
