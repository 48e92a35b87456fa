package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 下载 OTA 文件返回结果
 */
data class OtaDownloadData (
    /**路径*/
    val filePath: String = "",
    /**文件大小*/
    val fileSize: Int = 0
) : BaseBean
