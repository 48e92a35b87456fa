/*
 * Carries MAC address, device type, productSN and timeout, each nullable and null by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class BtConnectParams(
    val macAddress: String? = null,
    val deviceType: String? = null,
    val productSN: String? = null,
    val timeout: Int? = null
) : BaseBean
