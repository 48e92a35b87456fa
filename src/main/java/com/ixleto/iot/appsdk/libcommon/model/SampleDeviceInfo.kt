/*
 * Deprecated subclass of SimpleDeviceInfo that adds no state; its constructors mirror the
 * parent's.
 */
package com.ixleto.iot.appsdk.libcommon.model

/**
 * @classname SampleDeviceInfo
 */
@Deprecated("Use SimpleDeviceInfo instead.")
open class SampleDeviceInfo : SimpleDeviceInfo {

    /**
     * Builds iotId by joining the two strings, so "pk1" and "dev" give "pk1dev".
     */
    constructor(
        productKey: String,
        deviceName: String,
    ): this (
        iotId = productKey + deviceName,
        productKey = productKey,
        deviceName = deviceName
    )

    constructor(
        iotId: String,
        productKey: String,
        deviceName: String,
    ): super(
        iotId = iotId,
        productKey = productKey,
        deviceName = deviceName
    )

}
