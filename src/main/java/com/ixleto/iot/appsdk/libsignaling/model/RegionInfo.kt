/*
 * Holds a region name with its per-service addresses. The gateway and mqtt getters read the map on
 * each access and log an error when the key or the whole map is absent.
 */
package com.ixleto.iot.appsdk.libsignaling.model

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.Serializable

/**
 * Desc: 地域及其各服务地址
 */
open class RegionInfo(
    open val region: String,
    open val serviceAddresses: Map<String, RegionAddress>?,
) : Serializable {

    /**
     * This is null when serviceAddresses is null or lacks "gateway". DeviceSignalingCache then
     * returns null instead of requesting.
     */
    val gatewayHost: RegionAddress? get() {
        val regionAddress = serviceAddresses?.get("gateway")
        if (regionAddress == null) {
            IoTLogger.e(TAG, "getGatewayHost failed")
        }
        return regionAddress
    }

    val mqttHost: RegionAddress? get() {
        val regionAddress = serviceAddresses?.get("mqtt")
        if (regionAddress == null) {
            IoTLogger.e(TAG, "getMqttHost failed")
        }
        return regionAddress
    }

    private companion object {
        private const val TAG = "RegionInfo"
    }

}
