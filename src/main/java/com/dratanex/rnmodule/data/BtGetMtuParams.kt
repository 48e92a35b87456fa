/*
 * Holds deviceType, productSN and macAddress, every field nullable and null when omitted.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class BtGetMtuParams(
    val deviceType: String? = null,
    val productSN: String? = null,
    val macAddress: String? = null
) : BaseBean
