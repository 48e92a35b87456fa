/*
 * Describes a device found on the local network; every constructor ends in the full one, which
 * tags it LAN and sets its status.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus

class LanDeviceInfo : SpecialDeviceInfo {

    /**
     * Delegates with no signal address, leaving lanSignalAddressInfo null.
     */
    constructor(
        productKey: String,
        deviceName: String
    ) : this(productKey, deviceName, null as SignalAddressInfo?)

    /**
     * iotId is productKey and deviceName joined, so "pk1" and "dev9" give "pk1dev9", and status
     * starts as ONLINE.
     */
    constructor(
        productKey: String,
        deviceName: String,
        lanSignalAddressInfo: SignalAddressInfo?,
    ) : this(productKey + deviceName, productKey, deviceName, DeviceStatus.ONLINE) {
        this.lanSignalAddressInfo = lanSignalAddressInfo
    }

    constructor(
        iotId: String,
        productKey: String,
        deviceName: String,
        status: DeviceStatus,
        lensCount: Int? = null,
        videoCodec: String? = null,
        audioCodec: String? = null,
    ) : super(
        iotId,
        productKey,
        deviceName,
        false,
        lensCount,
        null,
        videoCodec,
        audioCodec,
        false
    ) {
        deviceCloudPlatformType = CloudPlatformTypeEnum.LAN
        // Stores the enum's status value, not the DeviceStatus enum itself.
        this.status = status.status
    }

}
