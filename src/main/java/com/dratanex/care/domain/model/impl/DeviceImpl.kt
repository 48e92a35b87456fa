package com.dratanex.care.domain.model.impl

import app.device.product.PowerBankModel
import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.model.BaseBean
import extra.DeviceExtra2

/**
 * Every field has a default, so a no-argument instance is valid, and deviceModel falls back to the
 * unknown-model instance rather than null.
 */
data class DeviceImpl(
    override val deviceId:String= "",
    override val deviceName:String= "",
    override val productSerialNo:String= "",
    override val deviceType: String? = null,
    override val bleMac: String? = null,
    override val image:String= "",
    override val extra: String? = null,
    override val userId: String = "",
    override val deviceExtra: DeviceExtra2? = null,
    override val deviceModel: PowerBankModel = PowerBankModel.UnknownDeviceModel,
) : DeviceInfo2, BaseBean
