/*
 * Holds optional width, height and quality, each null unless a caller supplies it.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseChooseImageParams(
    val width: Int? = null,
    val height: Int? = null,
    val quality: Double? = null
) : BaseBean
