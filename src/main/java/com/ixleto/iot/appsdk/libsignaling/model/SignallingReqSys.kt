/*
 * Optional system flags attached to a request; ack defaults to 0.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class SignallingReqSys(
    val ack: Int = 0,
    val compressAck: Int? = 0
)
