package extra

/** Extra of a device known by its serial number. */
interface DeviceSerialNoExtra {
    val deviceSerialNo: String?
}
