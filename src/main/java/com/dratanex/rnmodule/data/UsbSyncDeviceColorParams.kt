/*
 * Carries four nullable device fields, all defaulting to null, as an immutable BaseBean value.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class UsbSyncDeviceColorParams(
    val deviceUniqueCode: String? = null,
    val deviceType: String? = null,
    val deviceColor: String? = null,
    val productSerialNo: String? = null,
) : BaseBean
