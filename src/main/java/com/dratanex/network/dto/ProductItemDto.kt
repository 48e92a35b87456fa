/*
 * Holds one product entry read from JSON, with its model configs and resources nested as lists of
 * ProductModelConfig and ProductModelResource, and derives its product type from those configs.
 */
package com.dratanex.network.dto

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

/**
 * Every parameter has a default, so it can be built with no arguments; productType returns the
 * productModelId (not a config value) of the first config keyed product_type, so later duplicates
 * are ignored.
 */
data class ProductItemDto(
    val id: Int = 0,

    // 原始 JSON 字段名是 productTypeId，统一映射为 categoryId
    @SerializedName("productTypeId")
    val categoryId: Int = 0,

    val serialNo: String = "",
    val name: String = "",
    val image: String = "",
    val supportAppOffline: Int = 0,
    val supportIot: Int = 0,
    val deviceType: String? = null,
    val productModelConfigDtoList: List<ProductModelConfig> = emptyList(),
    val productModelResourceDtoList: List<ProductModelResource> = emptyList()
) : BaseBean {

    /**
     * 从 productModelConfigDtoList 中提取 product_type。
     * 若找不到则返回 null。
     */
    val productType: Int?
        get() = productModelConfigDtoList
            .firstOrNull { it.confKey == "product_type" }
            ?.productModelId
}
