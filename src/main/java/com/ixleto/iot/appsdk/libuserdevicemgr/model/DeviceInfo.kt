/*
 * Holds a cloud device's record plus a map of reported thing properties. The query methods read
 * that map with safe casts and fall back to defaults when a key is missing or holds another type.
 * The shorter constructors chain down to the primary one, which fills the optional fields with
 * null, owned with "1" and gmtModified with 0.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import android.text.TextUtils
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.model.SimpleDeviceInfo
import com.ixleto.iot.appsdk.libsignaling.model.SignalAddressInfo
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceNodeTypeEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceSDKAbilityEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

open class DeviceInfo(
    iotId: String,
    productKey: String,
    deviceName: String,
    var status: Int,
    val owned: String,
    val gmtModified: Long,
    var region: String?,
    val identityId: Long?,
    var productName: String?,
    val productModel: String?,
    var nickName: String?,
    val netType: String?,
    val groupId: Long?,
    val sharePermissionList: List<String>? = null
): SimpleDeviceInfo(iotId, productKey, deviceName) {
    constructor(iotId: String, productKey: String, deviceName: String) :
            this(iotId, productKey, deviceName, DeviceStatus.UNKNOWN.status)

    constructor(iotId: String, productKey: String, deviceName: String, status: Int) :
            this(iotId, productKey, deviceName, "DEVICE", status)

    /**
     * The body runs after the property initializers, so this nodeType replaces the "DEVICE"
     * default.
     */
    constructor(iotId: String, productKey: String, deviceName: String, nodeType: String, status: Int) :
            this(iotId, productKey, deviceName, status, "1", 0L, null, null, null, null, null, null, null, null) {
        this.nodeType = nodeType
    }

    var lanSignalAddressInfo: SignalAddressInfo? = null
    var thingType: String? = "DEVICE"
    var thumbImage: String? = null
    var nodeType: String? = "DEVICE"
    var parentNodeType: DeviceNodeTypeEnum? = DeviceNodeTypeEnum.DEVICE
    /**
     * A value of an unexpected type reads the same as an absent key in every getter below.
     */
    val thingProperties = mutableMapOf<String, Any?>()
    var deviceCloudPlatformType: CloudPlatformTypeEnum = CloudPlatformTypeEnum.COMMON

    // 未上报工作模式时默认为 "2"
    fun getDeviceWorkMode() = (thingProperties[ThingPropertyEnum.DeviceWorkMode.identifier] as? String) ?: "2"
    /**
     * A count stored as another numeric type, such as Long, fails the Int cast and gives 1.
     */
    fun getLensCount() = (thingProperties[ThingPropertyEnum.LensCount.identifier] as? Int) ?: 1
    /**
     * The !! holds because isEmpty is true for null, so that case takes deviceName.
     */
    fun getShowName() = if (TextUtils.isEmpty(nickName)) deviceName else nickName!!
    // 按设备工作模式判断是否为 LPC 设备
    fun isLPCDevice() = getDeviceWorkMode() in arrayOf("1", "3", "4")
    fun isSpecialDevice() = deviceCloudPlatformType == CloudPlatformTypeEnum.SPECIAL
    fun isSupportP2P() = thingProperties["SDK_ABILITY_RTC_P2P"] as? Boolean ?: false
    fun isSupportDianYun() = thingProperties["SDK_ABILITY_SUPPORT_DIAN_YUN"] as? Boolean ?: false
    fun isSupportCompressData() = thingProperties["SDK_ABILITY_COMPRESS_DATA"] as? Boolean ?: false
    /**
     * Only mode "4" needs a wakeup, and that mode is also an LPC mode.
     */
    fun isNeedWakeupDevice() = getDeviceWorkMode() == "4"
    fun isLanDevice() = deviceCloudPlatformType == CloudPlatformTypeEnum.LAN
    /**
     * The key is the enum constant's name.
     */
    fun isSupportSDKAbility(sdkAbilityEnum: DeviceSDKAbilityEnum) = thingProperties[sdkAbilityEnum.name] as? Boolean ?: false
}
