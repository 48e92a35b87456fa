/*
 * Holds nullable deviceUniqueCode, deviceType and productInternalCode strings, each null by
 * default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class UsbDisconnectParams(
    val deviceUniqueCode: String? = null,
    val deviceType: String? = null,
    val productInternalCode: String? = null,
) : BaseBean
