/*
 * Holds nullable deviceUniqueCode, deviceType and data strings, each null by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class UsbHexDataParams(
    val deviceUniqueCode: String? = null,
    val deviceType: String? = null,
    val data: String? = null,
) : BaseBean
