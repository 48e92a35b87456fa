/*
 * Builds device records from other device types, filling a blank productKey or deviceName from an
 * iotId longer than 20 characters.
 */
package device.mapper

import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import device.info.DeviceInfo2
import device.info.DeviceItem

/**
 * Holds no state; both functions only read their argument.
 */
object DeviceInfoMapper {

/**
 * 将 DeviceInfo 映射为 DeviceItem
 */
fun toDeviceItem(info: DeviceInfo): DeviceItem = with(info) {
    // Example: a blank productKey with a 32-character iotId takes its first 20 characters, while
    // an iotId of 20 characters or fewer gives "".
    val safePk = productKey.takeIf { it.isNotBlank() }
        ?: iotId.takeIf { it.length > 20 }?.substring(0, 20) ?: ""
    // The name takes the iotId from index 20 on, so a 32-character iotId yields its last 12
    // characters.
    val safeName = deviceName.takeIf { it.isNotBlank() }
        ?: iotId.takeIf { it.length > 20 }?.substring(20) ?: ""
    DeviceItem(
        iotId = iotId,
        productKey = safePk,
        deviceName = safeName,
        status = status,
        owned = owned,
        gmtModified = gmtModified,
        region = region,
        identityId = identityId,
        productName = productName,
        productModel = productModel,
        nickName = nickName,
        netType = netType,
        groupId = groupId,
        sharePermissionList = sharePermissionList,
    )
}

/**
 * 将 DeviceInfo2 映射为 DeviceInfo
 */
fun toDeviceInfo(device: DeviceInfo2): DeviceInfo = with(device) {
    val safePk = productKey.takeIf { it.isNotBlank() }
        ?: iotId.takeIf { it.length > 20 }?.substring(0, 20) ?: ""
    val safeName = deviceName.takeIf { it.isNotBlank() }
        ?: iotId.takeIf { it.length > 20 }?.substring(20) ?: ""
    // Apart from iotId, status, nickName, groupId and the fallbacks, the targets differ in name:
    // owned comes from model, gmtModified from updateTime, region from iconUrl, and so on down to
    // sharePermissionList from tags.
    DeviceInfo(
        iotId = iotId,
        productKey = safePk,
        deviceName = safeName,
        status = status,
        owned = model,
        gmtModified = updateTime,
        region = iconUrl,
        identityId = createTime,
        productName = deviceId,
        productModel = firmwareVersion,
        nickName = nickName,
        netType = roomName,
        groupId = groupId,
        sharePermissionList = tags,
    )
}
}
