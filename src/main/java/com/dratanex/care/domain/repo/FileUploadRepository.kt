/*
 * Uploads a local file under a business type, returning the result or failure.
 */
package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.file.FileUploadBiz
import upload.UploadResult

/**
 * 文件上传仓库接口
 * 定义文件上传相关功能
 */
interface FileUploadRepository {
    suspend fun upload(filePath: String, biz: FileUploadBiz): Result<UploadResult>
}
