/*
 * Carries an upload id and a list of part numbers; neither field has a default.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class MultipartUploadSignUrlBatchRequest(
    val uploadId: String,
    val partNumberList: List<Int>
):BaseBean
