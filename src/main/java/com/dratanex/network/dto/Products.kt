/*
 * Holds a product record with its AI support settings, model configuration entries and model
 * resource entries, each nested type being a BaseBean data class. Every property has a default, so
 * an instance built with no arguments has zero, empty-string, null or empty-list values.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

/**
 * Each list element is nullable, so code reading these lists must handle null entries.
 */
data class Products(
    val id: Int = 0,
    val serialNo: String = "",
    val productTypeId: Int = 0,
    val productTypeName: String = "",
    val name: String = "",
    val image: String = "",
    val productAiConfigDto: roductAiConfig?=null,
    val productModelConfigDtoList: ArrayList<roductModelConfig?>  = arrayListOf(),
    val productModelResourceDtoList: ArrayList<productModelResource?> = arrayListOf()
) : BaseBean{
    /**
     * productAiConfigDto
     */
    data class roductAiConfig(
        val supportAi: Boolean = false,
        val supportAiModelList: ArrayList<Int?> =  ArrayList()
    ) : BaseBean

    /**
     * productModelConfigDtoList
     */
    data class roductModelConfig(
        val confKey: String="",
        val productModelId:Int=0
    ) : BaseBean

    /**
     * productModelResourceDtoList
     */
    data class productModelResource(
        val resourceKey: String="",
        val resourceId: String="",
        val resourceName: String=""
    ) : BaseBean
}
