/*
 * Describes one part of a multipart upload: part number, target URL, HTTP method, expiry seconds
 * and headers to send.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class FileUploadPartInfo(
    val uploadId: String = "",
    val partNumber: Int = 0,
    val uploadUrl: String = "",
    val method: String = "",
    val uploadExpireSeconds: Long = 0L,
    val headerList: List<FileUploadHeader> = emptyList(),
) : BaseBean
