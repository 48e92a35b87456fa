/*
 * Holds one bound device's details, with defaults for omitted fields, and derives its product
 * model from productSerialNo.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean
import app.device.product.PowerBankModel
import product.ProductModelHolder

data class DeviceItemResult(
    val productSerialNo: String = "",
    val deviceUniqueCode: String = "",
    val image: String? = null,
    val status: Int = 0,
    val deviceMac: String? = null,
    val deviceName: String = "",
    val deviceType: String = "",
    val bindTime: Long = 0,
    val extra: Map<String, Any>? = null
) : BaseBean {
    /**
     * The getter runs on every read and builds a new ProductModelHolder each time, so nothing is
     * cached on this object.
     */
    val deviceModel: PowerBankModel get() = ProductModelHolder(productSerialNo).lazyModel.value
}
