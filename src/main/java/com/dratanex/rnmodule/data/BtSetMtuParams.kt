/*
 * Carries deviceType, productSN and macAddress plus an Int mtu, all nullable and null by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class BtSetMtuParams(
    val deviceType: String? = null,
    val productSN: String? = null,
    val macAddress: String? = null,
    val mtu: Int? = null
) : BaseBean
