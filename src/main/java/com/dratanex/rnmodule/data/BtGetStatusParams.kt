/*
 * Holds deviceType, productSN and macAddress, each optional, so a caller can construct it with
 * none set.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class BtGetStatusParams(
    val deviceType: String? = null,
    val productSN: String? = null,
    val macAddress: String? = null
) : BaseBean
