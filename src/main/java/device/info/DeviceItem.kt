package device.info

/**
 * One cloud (RTCX) device as the device list keeps it, built from the SDK's DeviceInfo by
 * DeviceInfoMapper.toDeviceItem; DeviceInfoMapper.toDeviceInfo reads it back field for field.
 */
data class DeviceItem(
    override val iotId: String,
    override val productKey: String,
    override val deviceName: String,
    override val status: Int,
    val owned: String,
    val gmtModified: Long,
    val region: String?,
    val identityId: Long?,
    val productName: String?,
    val productModel: String?,
    override val nickName: String?,
    val netType: String?,
    override val groupId: Long?,
    val sharePermissionList: List<String>?,
) : DeviceInfo2 {
    override fun getModel(): String = owned
    override fun getUpdateTime(): Long = gmtModified
    override fun getIconUrl(): String? = region
    override fun getCreateTime(): Long? = identityId
    override fun getDeviceId(): String? = productName
    override fun getFirmwareVersion(): String? = productModel
    override fun getRoomName(): String? = netType
    override fun getTags(): List<String>? = sharePermissionList
}
