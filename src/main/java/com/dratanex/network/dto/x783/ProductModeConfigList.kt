/*
 * Wraps a list of ProductModeConfig entries, which starts empty by default.
 */
package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

data class ProductModeConfigList(
    val productModeConfigDtoList: ArrayList<ProductModeConfig> = arrayListOf()
):BaseBean
