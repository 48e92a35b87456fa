/*
 * Serializable device identity in which iotId and productKey are fixed once built, while
 * deviceName can change.
 */
package com.ixleto.iot.appsdk.libcommon.model

import java.io.Serializable

/**
 * @classname SimpleDeviceInfo
 */
open class SimpleDeviceInfo(
    val iotId: String,
    val productKey: String,
    var deviceName: String,
): Serializable {

    /**
     * Builds iotId as productKey followed directly by deviceName.
     */
    constructor(
        productKey: String,
        deviceName: String,
    ): this (
        iotId = productKey + deviceName,
        productKey = productKey,
        deviceName = deviceName
    )

}
