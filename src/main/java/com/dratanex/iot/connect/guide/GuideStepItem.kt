/*
 * Holds one guide step's texts, image, animation, button label and help link; every field has a
 * default, so partial data still builds.
 */
package com.dratanex.iot.connect.guide

import com.dratanex.care.domain.model.BaseBean

data class GuideStepItem(
    val title: String = "",
    val highlightDesc: String = "",
    val highlightIn: String = "",
    val descSuffix: String = "",
    val deviceImage: String = "",
    val deviceImageRes: Int? = null,
    val lottieAsset: String? = null,
    val btnText: String = "",
    val helpUrl: String? = null,
) : BaseBean
