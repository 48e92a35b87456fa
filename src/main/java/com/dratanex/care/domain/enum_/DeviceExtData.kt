/*
 * Sealed hierarchy for extra device data; ZC fills the three shared identity fields with
 * empty-string defaults and adds two nullable status codes that default to 2.
 */
package com.dratanex.care.domain.enum_

import com.dratanex.care.domain.model.BaseBean

sealed class DeviceExtData {


    abstract class BaseDeviceExtData(): DeviceExtData() {
        abstract val iotId: String?
        abstract val deviceName: String
        abstract val productKey: String?
    }

    data class ZC(
        override val iotId: String = "",
        override val deviceName: String = "",
        override val productKey: String = "",
        val networkStatus: Int? = 2,
        val onlineStatus: Int? = 2,
    ) : BaseDeviceExtData(), BaseBean

}
