/*
 * Holds the parsed response of a version 2 product list request as a tree of product types. Each
 * type node can hold child types of the same class and a list of products. Each product carries
 * images and colors, connection settings, setup guide steps, a failure guide and custom config
 * entries. Every property is nullable and defaults to null, so a key missing from the JSON stays
 * null and readers must check for it. All classes implement BaseBean.
 */
package com.dratanex.network.dto

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

/**
 * 产品列表 V2 返回 DTO。
 */
data class ProductListV2Dto(
    @SerializedName("productTypeList") val productTypeList: List<ProductTypeDto>? = null
) : BaseBean {
    /**
     * Refers to itself through children, so a type tree can nest to any depth. Products can sit at
     * any node, not only at leaves. The level value is stored as sent and is never checked against
     * the actual nesting depth.
     */
    data class ProductTypeDto(
        @SerializedName("level") val level: Int? = null,
        @SerializedName("productTypeName") val productTypeName: String? = null,
        @SerializedName("children") val children: List<ProductTypeDto>? = null,
        @SerializedName("productList") val productList: List<ProductDto>? = null,
    ) : BaseBean

    /**
     * The imageColors and colors lists hold the same kind of data grouped in opposite directions:
     * images with their colors, or colors with their images. minVersion and minRnVersion are raw
     * strings, and any version comparison is left to the caller.
     */
    data class ProductDto(
        @SerializedName("productCode") val productCode: String? = null,
        @SerializedName("productName") val productName: String? = null,
        @SerializedName("imageUrl") val imageUrl: String? = null,
        /**
         * 图片风格与颜色列表。
         */
        @SerializedName("imageColors") val imageColors: List<ImageColorsDto>? = null,
        /**
         * 云厂商标识。
         */
        @SerializedName("cloudVendor") val cloudVendor: String? = null,
        /**
         * 节点类型列表。
         */
        @SerializedName("nodeTypes") val nodeTypes: List<String>? = null,
        /**
         * 通讯类型标识。
         */
        @SerializedName("communicationType") val communicationType: String? = null,
        @SerializedName("connection") val connection: ConnectionDto? = null,
        @SerializedName("colors") val colors: List<ColorDto>? = null,
        @SerializedName("guideSteps") val guideSteps: List<GuideStepDto>? = null,
        @SerializedName("failureGuide") val failureGuide: FailureGuideDto? = null,
        @SerializedName("minRnVersion") val minRnVersion: String? = null,
        @SerializedName("rnAppCode") val rnAppCode: String? = null,
        @SerializedName("customConfig") val customConfig: CustomConfigDto? = null,
        @SerializedName("minVersion") val minVersion: String? = null
    ) : BaseBean

    /**
     * Groups colors under one image style. This is the image-first side of the two groupings
     * described on ProductDto.
     */
    data class ImageColorsDto(
        @SerializedName("imageIdentifier") val imageIdentifier: String? = null,
        @SerializedName("imageName") val imageName: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("colors") val colors: List<ImageColorDto>? = null
    ) : BaseBean

    /**
     * defaultColor and defaultImage are nullable Ints, not Booleans, so the number in the JSON is
     * kept as it is.
     */
    data class ImageColorDto(
        @SerializedName("colorIdentifier") val colorIdentifier: String? = null,
        @SerializedName("colorName") val colorName: String? = null,
        @SerializedName("defaultColor") val defaultColor: Int? = null,
        @SerializedName("url") val url: String? = null,
        @SerializedName("fileName") val fileName: String? = null,
        @SerializedName("defaultImage") val defaultImage: Int? = null
    ) : BaseBean

    /**
     * skipWifiSupported and guestModeSupported are nullable Ints, not Booleans. The remaining
     * fields are raw strings that this class does not parse.
     */
    data class ConnectionDto(
        @SerializedName("wifiBand") val wifiBand: String? = null,
        @SerializedName("companyId") val companyId: String? = null,
        @SerializedName("broadcastProtocolVersion") val broadcastProtocolVersion: String? = null,
        @SerializedName("communicationProtocolFlag") val communicationProtocolFlag: String? = null,
        @SerializedName("productModelCode") val productModelCode: String? = null,
        @SerializedName("skipWifiSupported") val skipWifiSupported: Int? = null,
        @SerializedName("guestModeSupported") val guestModeSupported: Int? = null,
        @SerializedName("localEncryptStrategy") val localEncryptStrategy: String? = null,
    ) : BaseBean

    /**
     * Groups images under one color, the color-first side of the pairing with ImageColorsDto.
     */
    data class ColorDto(
        @SerializedName("colorIdentifier") val colorIdentifier: String? = null,
        @SerializedName("colorName") val colorName: String? = null,
        @SerializedName("defaultColor") val defaultColor: Int? = null,
        @SerializedName("images") val images: List<ColorImageDto>? = null
    ) : BaseBean

    /**
     * Has the same fields as ImageColorDto, except that it names an image instead of a color.
     */
    data class ColorImageDto(
        @SerializedName("imageIdentifier") val imageIdentifier: String? = null,
        @SerializedName("imageName") val imageName: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("url") val url: String? = null,
        @SerializedName("fileName") val fileName: String? = null,
        @SerializedName("defaultImage") val defaultImage: Int? = null
    ) : BaseBean

    /**
     * stepNo is carried as a field, and the guideSteps list is not sorted by it here.
     */
    data class GuideStepDto(
        @SerializedName("stepNo") val stepNo: Int? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("content") val content: String? = null,
        @SerializedName("imageUrl") val imageUrl: String? = null,
        @SerializedName("imageFileName") val imageFileName: String? = null,
        @SerializedName("helpUrl") val helpUrl: String? = null,
        @SerializedName("confirmButtonText") val confirmButtonText: String? = null
    ) : BaseBean

    /**
     * Holds one prompt with an optional image, either as a URL or as a file name.
     */
    data class FailureGuideDto(
        @SerializedName("promptText") val promptText: String? = null,
        @SerializedName("imageUrl") val imageUrl: String? = null,
        @SerializedName("imageFileName") val imageFileName: String? = null
    ) : BaseBean

    /**
     * Wraps the config items in an object, so the JSON nests them under an items key.
     */
    data class CustomConfigDto(
        @SerializedName("items") val items: List<CustomConfigItemDto>? = null
    ) : BaseBean

    /**
     * The sort field is only stored, and the items list is not reordered by it. configValue is
     * always kept as a string.
     */
    data class CustomConfigItemDto(
        @SerializedName("sort") val sort: Int? = null,
        @SerializedName("configKey") val configKey: String? = null,
        @SerializedName("configName") val configName: String? = null,
        @SerializedName("configValue") val configValue: String? = null,
    ) : BaseBean
}
