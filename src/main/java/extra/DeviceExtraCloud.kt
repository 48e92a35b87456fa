package extra

/** Extra of a cloud (RTCX IoT) device. */
interface DeviceExtraCloud {
    val iotId: String?
    val deviceName: String?
    val productKey: String?
}
