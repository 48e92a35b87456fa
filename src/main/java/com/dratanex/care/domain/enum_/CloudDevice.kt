package com.dratanex.care.domain.enum_

import product.ProductModelHolder
import com.dratanex.care.domain.model.BaseBean
import app.device.product.PowerBankModel

data class CloudDevice(
    val productSerialNo: String = "",
    val deviceId: String = "",
    val image: String?= null,
    val status: Int = 0,
    val deviceMac: String?= null,
    val deviceName: String = "",
    val deviceType: String? = null,
    val bindTime: Long = 0,
    val extData: DeviceExtData? = null,
) : BaseBean {
    /**
     * Derived from productSerialNo on each access; as a body property it is left out of equals,
     * hashCode and copy.
     */
    val deviceModel: PowerBankModel
        get() = PowerBankModel.PowerBankModelLookup.findByName(productSerialNo)
}
