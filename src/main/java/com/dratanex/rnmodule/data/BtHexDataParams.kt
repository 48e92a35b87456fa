/*
 * Carries deviceType, productSN and macAddress plus a data string, all nullable and null by
 * default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class BtHexDataParams(
    val deviceType: String? = null,
    val productSN: String? = null,
    val macAddress: String? = null,
    val data: String? = null
) : BaseBean
