/*
 * Holds supplementary product data as an immutable tree of data classes: a product with its image
 * sets, connection settings, color variants, setup guide steps and failure guide. Every field has
 * a default of null or an empty list, so an instance can be built with any subset of fields. Each
 * nested class also implements BaseBean.
 */
package com.dratanex.care.domain.model

/**
 * imageColors and colors default to empty lists, so callers can iterate them directly. nodeTypes
 * and guideSteps default to null and must be null-checked first.
 */
data class ProductSupplement(
    val productCode: String? = null,
    val productName: String? = null,
    val imageUrl: String? = null,
    val imageColors: List<ImageColors> = emptyList(),
    val cloudVendor: String? = null,
    val nodeTypes: List<String>? = null,
    val communicationType: String? = null,
    val connection: Connection? = null,
    val colors: List<Color> = emptyList(),
    val guideSteps: List<GuideStep>? = null,
    val failureGuide: FailureGuide? = null,
    val minRnVersion: String? = null,
    val rnAppCode: String? = null,
    val minVersion: String? = null,
) : BaseBean {
    /**
     * Nests colors under an image. Color nests images under a color instead.
     */
    data class ImageColors(
        val imageIdentifier: String? = null,
        val imageName: String? = null,
        val description: String? = null,
        val colors: List<ImageColor> = emptyList(),
    ) : BaseBean

    data class ImageColor(
        val colorIdentifier: String? = null,
        val colorName: String? = null,
        val defaultColor: Int? = null,
        val url: String? = null,
        val fileName: String? = null,
        val defaultImage: Int? = null,
    ) : BaseBean

    /**
     * The flags skipWifiSupported and guestModeSupported are Int? rather than Boolean, so an
     * absent value (null) stays distinct from every number.
     */
    data class Connection(
        val wifiBand: String? = null,
        val companyId: String? = null,
        val broadcastProtocolVersion: String? = null,
        val communicationProtocolFlag: String? = null,
        val skipWifiSupported: Int? = null,
        val guestModeSupported: Int? = null,
        val localEncryptStrategy: String? = null,
    ) : BaseBean

    data class Color(
        val colorIdentifier: String? = null,
        val colorName: String? = null,
        val defaultColor: Int? = null,
        val images: List<ColorImage> = emptyList(),
    ) : BaseBean

    data class ColorImage(
        val imageIdentifier: String? = null,
        val imageName: String? = null,
        val description: String? = null,
        val url: String? = null,
        val fileName: String? = null,
        val defaultImage: Int? = null,
    ) : BaseBean

    /**
     * The list is not sorted here, so steps keep the order of guideSteps unless a caller sorts
     * them by stepNo.
     */
    data class GuideStep(
        val stepNo: Int? = null,
        val title: String? = null,
        val content: String? = null,
        val imageUrl: String? = null,
        val imageFileName: String? = null,
        val helpUrl: String? = null,
        val confirmButtonText: String? = null,
    ) : BaseBean

    data class FailureGuide(
        val promptText: String? = null,
        val imageUrl: String? = null,
        val imageFileName: String? = null,
    ) : BaseBean

    /**
     * These constants separate domestic from overseas product images and can be read without an
     * instance.
     */
    companion object {
        const val DOMESTIC_PRODUCT_IMAGE = "product_pic"
        const val OVERSEAS_PRODUCT_IMAGE = "product_pic_haiwai"
    }
}
