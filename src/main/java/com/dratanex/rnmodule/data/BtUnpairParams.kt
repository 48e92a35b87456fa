/*
 * Holds a MAC address and devicesType, both optional and null unless supplied.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class BtUnpairParams(
    val macAddress: String? = null,
    val devicesType: String? = null
) : BaseBean
