package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 下载 OTA 文件参数
 */
data class OtaDownloadParams (
    /**下载地址*/
    val downloadUrl: String = "",
    /**md5 值*/
    val md5: String? = null
) : BaseBean
