package com.dratanex.bundle

/**
 * 单个 bundle 模块的最终可用信息。
 */
data class RnBundleTarget(
    val moduleId: String,
    val version: String,
    val componentName: String,
    val bundleAbsolutePath: String,
    val productCode: String,
    val productConfigVersion: String,
    val productConfig: String?,
)
