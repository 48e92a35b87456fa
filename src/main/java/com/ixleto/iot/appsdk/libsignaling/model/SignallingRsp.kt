/*
 * Holds a signalling reply; code defaults to 0 and data stays reassignable.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class SignallingRsp(
    val id: String,
    val code: Int? = 0,
    val method: String,
    val message: String?,
    var data : Any?
){
    val version = "1.0"
}
