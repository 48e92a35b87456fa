package device.info

/** What the server needs to unbind one device from the account. */
interface DeviceUnbindRequest {
    val deviceUniqueCode: String
    val productSerialNo: String
    val deviceType: String
    val extra: Map<String, Any>?
}
