package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

/**
 * One name/value pair; both default to empty strings.
 */
data class FileUploadHeader(
    val fieldName: String = "",
    val fieldValue: String = ""
) : BaseBean
