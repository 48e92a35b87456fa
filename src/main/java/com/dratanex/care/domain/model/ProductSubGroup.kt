/*
 * Groups ProductItem entries under a parent id with a sort value, and its fields are mapped by
 * Gson. items defaults to an empty list.
 */
package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

data class ProductSubGroup(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("parentId") val parentId: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("items") val items: List<ProductItem> = emptyList(),
    @SerializedName("sort") val sort: Int = 0
) : BaseBean
