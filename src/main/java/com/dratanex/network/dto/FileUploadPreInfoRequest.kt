/*
 * Asks for upload details given the file name, size, MD5 and bizType.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class FileUploadPreInfoRequest(
    val fileName: String,
    val fileSize: Long,
    val fileMd5: String,
    val bizType: Int,
) : BaseBean
