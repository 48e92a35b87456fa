/*
 * Models special-framework devices; every constructor ends by passing ONLINE status to DeviceInfo
 * and setting the cloud platform type to SPECIAL. The short constructors chain into one that turns
 * the P2P and compress-data flags into ability codes. The last constructor maps those codes to one
 * boolean thing property per DeviceSDKAbilityEnum entry, then adds lens count, work mode and codec
 * properties.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

/**
 * 特殊设备框架定制设备
 */
open class SpecialDeviceInfo : DeviceInfo {

    /**
     * Resolves to the Boolean overload, so P2P is off, lens count is 1, work mode is "2", and
     * there are no codecs and no compression.
     */
    constructor(
        iotId: String,
        productKey: String,
        deviceName: String
    ) : this(iotId, productKey, deviceName, false)

    /**
     * Each true flag maps to its ability code and each false flag to -1, which the filter drops:
     * P2P true with compression false leaves only the P2P code.
     */
    constructor(
        iotId: String,
        productKey: String,
        deviceName: String,
        isSupportP2P: Boolean? = false,
        lensCount: Int? = null,
        deviceWorkMode: String? = null,
        videoCodec: String? = null,
        audioCodec: String? = null,
        isSupportCompressData: Boolean? = false
    ) : this(
        iotId,
        productKey,
        deviceName,
        lensCount,
        deviceWorkMode,
        videoCodec,
        audioCodec,
        deviceSdkAbility = listOf(
            if(isSupportP2P == true) DeviceSDKAbilityEnum.SDK_ABILITY_RTC_P2P.code else -1,
            if(isSupportCompressData == true) DeviceSDKAbilityEnum.SDK_ABILITY_COMPRESS_DATA.code else -1
        ).filter { it > 0 }
    )

    constructor(
        iotId: String,
        productKey: String,
        deviceName: String,
        isSupportP2P: Boolean
    ) : this(iotId, productKey, deviceName, isSupportP2P, 1)

    constructor(
        iotId: String,
        productKey: String,
        deviceName: String,
        lensCount: Int? = null,
        deviceWorkMode: String? = null,
        videoCodec: String? = null,
        audioCodec: String? = null,
        deviceSdkAbility: List<Int>?
    ) : super(iotId, productKey, deviceName, DeviceStatus.ONLINE.status) {

        // Each enum entry becomes a key named after the entry, true only when its code is in the
        // list; a null list sets them all false.
        for (dsdkae in DeviceSDKAbilityEnum.entries) {
            val b = deviceSdkAbility?.contains(dsdkae.code)
            thingProperties[dsdkae.name] = b ?: false
        }

        // Absent values default to lens count 1 and work mode "2"; the codec entries are stored
        // even when null.
        thingProperties[ThingPropertyEnum.LensCount.identifier] = lensCount ?: 1
        thingProperties[ThingPropertyEnum.DeviceWorkMode.identifier] = deviceWorkMode ?: "2"
        thingProperties[ThingPropertyEnum.VideoCodec.identifier] = videoCodec
        thingProperties[ThingPropertyEnum.AudioCodec.identifier] = audioCodec

        // 特殊设备
        this.deviceCloudPlatformType = CloudPlatformTypeEnum.SPECIAL
    }

    constructor(
        iotId: String,
        productKey: String,
        deviceName: String,
        isSupportP2P: Boolean,
        lensCount: Int
    ) : this(iotId, productKey, deviceName, isSupportP2P, lensCount, "2", null, null, false)

}
