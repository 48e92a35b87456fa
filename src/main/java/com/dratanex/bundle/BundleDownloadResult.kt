package com.dratanex.bundle

/**
 * Carries the local path of the zip on disk, not its bytes.
 */
data class BundleDownloadResult(
    /**
     * 下载后的 zip 文件路径。
     */
    val zipFilePath: String
)
