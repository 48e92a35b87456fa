package deviceinfo

import app.device.product.PowerBankModel
import extra.DeviceExtra2

/** A device as the app stores and lists it (the Room entity DeviceEntity is one). */
interface DeviceInfo2 {
    val deviceId: String
    val deviceName: String
    val productSerialNo: String
    val deviceType: String?
    val bleMac: String?
    val image: String
    val userId: String
    val extra: String?
    val deviceExtra: DeviceExtra2?
    val deviceModel: PowerBankModel
}
