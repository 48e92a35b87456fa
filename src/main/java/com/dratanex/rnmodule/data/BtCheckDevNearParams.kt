/*
 * Holds an optional timeout and MAC address, both null unless supplied.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class BtCheckDevNearParams(
    val timeout: Int? = null,
    val macAddress: String? = null
) : BaseBean
