/*
 * Holds the result of both assign requests that the signaling caches parse.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class SignalingAddressResp(
    var addresses: String,
    val region: String?, // IoT地域
)
