package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

/**
 * 耳机盒升级参数
 */
data class CaseStartUpgradeParams(
    /** 升级文件本地路径 */
    val filePath: String = "",
    /** 文件 MD5 校验码 */
    val md5: String = ""
) : BaseBean
