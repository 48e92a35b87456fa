/*
 * Holds nullable boxMac, firmware and model strings, each null by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class UpdateDeviceInfoParams(
    val boxMac: String? = null,
    val firmware: String? = null,
    val model: String? = null,
): BaseBean
