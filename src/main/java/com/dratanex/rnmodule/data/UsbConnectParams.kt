/*
 * Holds nullable deviceUniqueCode, deviceType and an Int timeout, each null by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class UsbConnectParams(
    val deviceUniqueCode: String? = null,
    val deviceType: String? = null,
    val timeout: Int? = null,
): BaseBean
