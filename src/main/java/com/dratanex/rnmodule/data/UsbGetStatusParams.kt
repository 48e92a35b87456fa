/*
 * Has the same three nullable fields as UsbDisconnectParams, each null by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class UsbGetStatusParams(
    val deviceUniqueCode: String? = null,
    val deviceType: String? = null,
    val productInternalCode: String? = null,
) : BaseBean
