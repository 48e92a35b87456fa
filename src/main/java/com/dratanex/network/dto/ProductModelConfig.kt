/*
 * Pairs a config key with a model id, which ProductItemDto searches by confKey.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class ProductModelConfig(
    val confKey: String = "",
    val productModelId: Int = 0
) : BaseBean
