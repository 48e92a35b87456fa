package com.dratanex.network.dto

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

/**
 * 产品子分组
 */
data class ProductSubGroupDto(
    @SerializedName("productTypeId") val id: Int = 0,
    @SerializedName("parentProductTypeId") val parentId: Int = 0,
    @SerializedName("productTypeName") val name: String = "",
    @SerializedName("childData") val items: List<ProductItemDto> = emptyList()
) : BaseBean
