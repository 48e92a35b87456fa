package com.dratanex.care.domain.model.impl

import app.device.product.PowerBankModel
import deviceinfo.DeviceInfo2
import com.dratanex.care.domain.model.BaseBean
import deviceextra.DeviceExtra2

/**
 * Fields stay private so no generated accessor clashes with the explicit getters below. Every
 * field has a default, so a no-argument instance is valid, and deviceModel falls back to the
 * unknown-model instance rather than null.
 */
data class DeviceImpl(
    private val deviceId:String= "",
    private val deviceName:String= "",
    private val productSerialNo:String= "",
    private val deviceType: String? = null,
    private val bleMac: String? = null,
    private val image:String= "",
    private val extra: String? = null,
    private val userId: String? = null,
    private val deviceExtra: DeviceExtra2? = null,
    private val deviceModel: PowerBankModel = PowerBankModel.UnknownDeviceModel.instance,
) : DeviceInfo2, BaseBean{

    override fun getBleMac(): String? {
        return bleMac
    }

    override fun getDeviceExtra(): DeviceExtra2? {
        return deviceExtra
    }

    override fun getDeviceId(): String {
        return deviceId
    }

    override fun getDeviceModel(): PowerBankModel {
        return deviceModel
    }

    override fun getDeviceName(): String {
        return deviceName
    }

    override fun getDeviceType():String?{
        return deviceType
    }

    /**
     * DeviceInfo2 does not declare this, so callers need a DeviceImpl reference.
     */
    fun getExtra(): String? {
        return extra
    }

    override fun getImage(): String {
        return image
    }

    override fun getProductSerialNo(): String {
       return productSerialNo
    }

    fun getUserId(): String? {
        return userId
    }
}
