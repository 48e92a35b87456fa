package localdevice

import com.dratanex.care.domain.model.BaseBean

/** A device that is bound on the phone only (no cloud bind): what DeviceRepository.bindLocalDevice stores. */
data class LocalDevice(
    val sn: String,
    val deviceName: String,
    val productSerialNo: String,
    val deviceType: String,
    val image: String,
) : BaseBean
