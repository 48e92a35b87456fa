/*
 * Pairs an upload id with its list of part ETags, both required.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class CompleteMultipartUploadRequest(
    val uploadId: String,
    val partList: List<MultipartPartETag>
) : BaseBean
