/*
 * Carries a MAC address and devicesType, both nullable and defaulting to null.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class BtDisconnectParams(
    val macAddress: String? = null,
    val devicesType: String? = null
) : BaseBean
