/*
 * Converts device data from two sources into local models. BLE scan results become DeviceInfo2
 * through a codec chosen from CodecRegistry. Cloud device data becomes a DeviceEntity for the
 * database. The codec is chosen in order: an exact serial lookup first, then a match on model
 * type, then the default codec.
 */
package app.catalog

import app.auth.AuthManager
import app.codec.CodecRegistry
import app.codec.DeviceModelChecker
import app.device.product.PowerBankModel
import deviceinfo.DeviceInfo2
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.enum_.CloudDevice
import com.dratanex.care.domain.model.extra.impl.DeviceExtra
import com.dratanex.db.entity.DeviceEntity
import org.koin.core.context.GlobalContext

object DeviceMapper {

/**
 * 将 BLE 扫描到的设备映射为 DeviceInfo2 实体
 * 内部选择合适的转换器进行转换
 */
fun resolveHandler(device: BleScanDevice): DeviceInfo2 {
    val converters = CodecRegistry.converters

    // 优先通过 serialNo 直接查表
    val serialNo = device.productInfo?.serialNo?.trim()?.uppercase()
    // The serial is trimmed and uppercased, so " ab12 " is looked up under the key "AB12".
    if (serialNo != null) {
        // Reading value builds the lazy serial-to-codec map on first use.
        val handler = CodecRegistry.lazyEncoder.value[serialNo]
        if (handler != null) {
            return handler.toEntity(device)
        }
    }

    // 回退：遍历已注册的转换器，通过产品型号类型匹配
    val transducer = converters
        .find { converter ->
            device.productInfo?.serialNo?.let {
                // This uses the raw, untrimmed serial. The first converter whose stateClass
                // accepts the looked-up model wins, and a null lookup never matches.
                converter.stateClass.isInstance(PowerBankModel.PowerBankModelLookup.findByName(it))
            } == true
        }

    if (transducer != null) {
        return transducer.toEntity(device)
    }

    // Reached when there is no serial, no table entry and no type match.
    return (CodecRegistry.defaultCodec.toEntity(device))
}

/**
 * 云端设备信息 → 本地数据库实体
 *
 * @param cloudDevice 云端关联设备信息 [CloudDevice]
 * @param deviceInfo 云端IoT设备信息 [DeviceInfo]
 * @return 对应的本地数据库实体，不支持的型号返回 null
 */
fun loadSupportDeviceFromCloudDevice(cloudDevice: CloudDevice, deviceInfo: DeviceInfo?): DeviceEntity? = with(cloudDevice) {
    // Unsupported models stop here and yield null, so no entity is built.
    if (!DeviceModelChecker.isSupportedModel(deviceModel)) return@with null
    // userId is read from the AuthManager in Koin's global context; null becomes empty. extra
    // holds the JSON of an IoT extra when deviceInfo is given, otherwise of a default
    // BLEZCExtraImpl.
    DeviceEntity(
        deviceId = deviceId,
        deviceName = deviceName,
        productSerialNo = this.productSerialNo,
        deviceType = this.deviceType,
        bleMac = this.deviceMac,
        image = this.image.orEmpty(),
        userId = (GlobalContext.get().get<AuthManager>().userId).orEmpty(),
        extra = (deviceInfo?.let { info ->
            DeviceExtra.RTCXIotDeviceImpl(
                iotId = info.iotId,
                sharePermissionList = info.sharePermissionList,
                status = info.status,
                owned = info.owned,
                productKey = info.productKey,
                deviceName = info.deviceName
            )
        } ?: DeviceExtra.BLEZCExtraImpl()).toJson(),
    )
}
}
