/*
 * Holds one stored device row and derives two values from it on first read: the extra object
 * parsed from the JSON text, and a power bank model looked up by serial number. Each lazy value is
 * computed once per instance and then kept.
 */
package com.dratanex.db.entity

import androidx.annotation.Keep
import com.google.gson.reflect.TypeToken
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.extra.impl.DeviceExtra
import deviceinfo.DeviceInfo2
import extra.DeviceExtra2
import app.device.product.PowerBankModel

@Keep
data class DeviceEntity(
    val id: Long = 0L,
    override val deviceId: String = "",
    override val deviceName: String = "",
    override val productSerialNo: String = "",
    override val deviceType: String? = null,
    override val bleMac: String? = null,
    override val image: String = "",
    override val userId: String = "",
    override val extra: String? = null
) : DeviceInfo2, BaseBean {

    /**
     * A null extra gives null without calling Gson. Otherwise the text is parsed once, on first
     * access.
     */
    override val deviceExtra: DeviceExtra2? by lazy {
        extra?.let {
            DeviceExtra.extraGson.fromJson<DeviceExtra>(
                it,
                object : TypeToken<DeviceExtra>() {}.type
            )
        }
    }

    /**
     * A serial number with no match falls back to the unknown model, so this is never null.
     */
    override val deviceModel: PowerBankModel by lazy {
        PowerBankModel.PowerBankModelLookup.getModel(productSerialNo) ?: PowerBankModel.UnknownDeviceModel
    }

    /**
     * Reading deviceExtra here triggers the lazy parse.
     */
    fun isDefault(): Boolean {
        return deviceExtra == null || deviceExtra is DeviceExtra.DefaultExtraImpl
    }

    fun key(): String {
        return "device_thumb_$deviceId"
    }
}
