/*
 * Models a product type group read from JSON, with nested item and subgroup lists that default to
 * empty.
 */
package com.dratanex.network.dto

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

data class ProductGroupDto(
    @SerializedName("productTypeId")
    val id: Int = 0,
    @SerializedName("productTypeName")
    val name: String = "",
    @SerializedName("childData")
    val items: List<ProductItemDto> = emptyList(),
    @SerializedName("childProductType")
    val subGroups: List<ProductSubGroupDto> = emptyList(),
): BaseBean
