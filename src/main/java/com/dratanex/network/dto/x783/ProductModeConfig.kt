/*
 * Holds one named key-value config entry, with every field defaulting to empty.
 */
package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

data class ProductModeConfig(
    val confName: String = "",
    val confKey:String = "",
    val confValue:String = ""
):BaseBean
