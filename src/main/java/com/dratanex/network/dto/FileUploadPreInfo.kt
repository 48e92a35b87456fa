/*
 * Holds an upload plan: strategy code, file key, upload and access URLs, method, expiry, chunk
 * size and headers.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class FileUploadPreInfo(
    val uploadStrategy: Int = 0,
    val fileKey: String = "",
    val uploadId: String = "",
    val uploadUrl: String = "",
    val fileAccessAddress: String = "",
    val method: String = "",
    val uploadExpireSeconds: Long = 0L,
    val chunkSize: Long = 0L,
    val headerList: List<FileUploadHeader> = emptyList(),
) : BaseBean {

    /**
     * Strategy 1 means a single upload and 2 means multipart; any other value, including the
     * default 0, leaves both flags false.
     */
    val isSingleUpload: Boolean
        get() = uploadStrategy == 1

    val isMultipartUpload: Boolean
        get() = uploadStrategy == 2
}
