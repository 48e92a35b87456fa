package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * OTA 检查更新参数
 */
data class OtaCheckParams(
    /**当前版本*/
    val currentVersion: String = "",
    /**设备型号*/
    val deviceModel: String = "",
    /**语言*/
    val locale: String? = null
) : BaseBean
