/*
 * Carries optional device identifiers for a delete request. Either one may be null.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class DeleteDeviceParams(
    /** 设备唯一码 */
    val deviceUniqueCode: String? = null,
    /** 产品序列号 */
    val productSerialNo: String? = null
) : BaseBean
