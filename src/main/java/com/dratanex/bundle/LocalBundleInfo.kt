package com.dratanex.bundle

/**
 * 本地 bundle 版本信息。
 */
data class LocalBundleInfo(
    val moduleId: String,
    val version: String,
    val productConfigVersion: String,
)
