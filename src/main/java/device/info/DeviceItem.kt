/*
 * Holds fourteen device values given at construction and returns each one unchanged through its
 * own getter. Nullable parameters stay nullable through their getters, while the first six are
 * always non-null. The object keeps no other state and does no work beyond storing and returning
 * these values.
 */
package device.info

/**
 * One cloud (RTCX) device as the device list keeps it, built from the SDK's DeviceInfo by
 * DeviceInfoMapper.toDeviceItem; DeviceInfoMapper.toDeviceInfo reads it back field for field.
 */
class DeviceItem(
    iotId: String,
    productKey: String,
    deviceName: String,
    status: Int,
    owned: String,
    gmtModified: Long,
    region: String?,
    identityId: Long?,
    productName: String?,
    productModel: String?,
    nickName: String?,
    netType: String?,
    groupId: Long?,
    sharePermissionList: List<String>?,
) : DeviceInfo2 {
    /**
     * Each constructor parameter is copied once into a private val, and the getters below only
     * read these fields, so the values never change after construction.
     */
    private val iotIdValue = iotId
    private val productKeyValue = productKey
    private val deviceNameValue = deviceName
    private val statusValue = status
    private val model = owned
    private val updateTime = gmtModified
    private val iconUrl = region
    private val createTime = identityId
    private val deviceId = productName
    private val firmwareVersion = productModel
    private val nickNameValue = nickName
    private val roomName = netType
    private val groupIdValue = groupId
    private val tags = sharePermissionList

    override fun getIotId(): String = iotIdValue
    override fun getProductKey(): String = productKeyValue
    override fun getDeviceName(): String = deviceNameValue
    override fun getStatus(): Int = statusValue
    override fun getModel(): String = model
    override fun getUpdateTime(): Long = updateTime
    override fun getIconUrl(): String? = iconUrl
    override fun getCreateTime(): Long? = createTime
    override fun getDeviceId(): String? = deviceId
    override fun getFirmwareVersion(): String? = firmwareVersion
    override fun getNickName(): String? = nickNameValue
    override fun getRoomName(): String? = roomName
    override fun getGroupId(): Long? = groupIdValue
    override fun getTags(): List<String>? = tags

    /**
     * Prints only the three identifying values; the nick name, tags and the other fields stay out
     * of log output.
     */
    override fun toString(): String = "DeviceItem(iotId=$iotIdValue, productKey=$productKeyValue, deviceName=$deviceNameValue)"
}
