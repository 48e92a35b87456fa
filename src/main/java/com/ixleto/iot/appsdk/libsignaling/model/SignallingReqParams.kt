/*
 * Carries a signalling request naming product, device and lens, stamped with this phone's unique
 * id.
 */
package com.ixleto.iot.appsdk.libsignaling.model

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter

data class SignallingReqParams(
    var productKey: String,
    var deviceName: String,
    var lensId: Int,
    var id: String,
    var method: String,
    var params: Map<String, Any>? = null,
    var sys: SignallingReqSys? = null
) {
    val version = "1.0"
    /**
     * Read from IoTCfgCenter when each instance is built, and left out of equals and copy.
     */
    val srcUniqueId = IoTCfgCenter.mobileUniqueId
}
