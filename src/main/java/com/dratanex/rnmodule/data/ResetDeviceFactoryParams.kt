/*
 * Carries two optional device identifiers, both nullable and null by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class ResetDeviceFactoryParams(
    val deviceUniqueCode: String? = null,
    val productSerialNo: String? = null,
) : BaseBean
