/*
 * Describes a product whose properties are all nullable and default to null, so an absent field
 * stays null rather than taking zero or empty text.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

/**
 * Being open and not a data class, it can be subclassed but has no generated equals or copy.
 */
open class ProductsBean(
    val id: Int? = null,
    val serialNo: String? = null,
    val categoryId: Int? = null,
    val productName: String? = null,
    val productTypeName: String? = null,
    val image: String? = null,
    val deviceType: String? = null,
    val productType: Int? = null,
    // 中文/英文产品说明的 sid/name
    val instructionZhSid: String? = null,
    val instructionZhName: String? = null,
    val instructionEnSid: String? = null,
    val instructionEnName: String? = null,
    val supportXfAi: Boolean? = null,
):BaseBean
