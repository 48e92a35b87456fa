package com.dratanex.care.domain.model

import com.google.gson.annotations.SerializedName

/**
 * 获取产品分类 - 父类
 */
data class ProductGroup(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("subGroups")
    val subGroups: MutableList<ProductSubGroup> = arrayListOf(),
    @SerializedName("sort")
    val sort: Int = 0
) : BaseBean {
    /** The group's rows as the product list shows them: each sub-group's title, then its products. */
    val products: List<Any> get() = subGroups.flatMap { listOf(it) + it.items }
}
