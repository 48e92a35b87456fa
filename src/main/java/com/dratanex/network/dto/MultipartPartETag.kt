/*
 * Pairs a part number with an etag string; neither field has a default.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class MultipartPartETag(
    val partNumber: Int,
    val etag: String
):BaseBean
