/*
 * Carries a signalling request for a device; body fields such as deviceName sit outside data-class
 * equals, copy and toString.
 */
package com.ixleto.iot.appsdk.libsignaling.model

data class SignallingDeviceReqParams(
    var id: String,
    var method: String,
    var params: Map<String,Any?>? = null,
    var sys: SignallingReqSys? = null,
) {
    var deviceName:String? = null
    var productKey:String? = null
    var lensId:Int = 0
    val version = "1.0"
}
