package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * OTA 检查更新结果
 */
data class OtaCheckData (
    /**检查结果*/
    val hasUpdate: Boolean = false,
    /**最新版本*/
    val latestVersion: String? = null,
    /**下载地址*/
    val downloadUrl: String? = null,
    /**文件大小*/
    val fileSize: Int? = null,
    /**md5 值*/
    val md5: String? = null,
    /**更新内容*/
    val updateContent: String? = null,
    /**是否强制更新*/
    val forceUpdate: Boolean? = null
) : BaseBean
