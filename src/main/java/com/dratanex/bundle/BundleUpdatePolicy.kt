package com.dratanex.bundle

/**
 * 更新策略。
 */
data class BundleUpdatePolicy(
    /** 模块ID */
    val moduleId: String,

    /** 更新策略 */
    val updateType: BundleUpdateType,

    /** 更新到的目标版本号 */
    val version: String = "",

    /** zip 包下载地址 */
    val downloadUrl: String = "",

    /** zip 包 MD5 */
    val zipMd5: String = "",

    /** 产品编码 */
    val productCode: String = "",

    /** 产品配置版本号 */
    val productConfigVersion: String = "",

    /** 产品配置内容 */
    val productConfig: String = "",
)
