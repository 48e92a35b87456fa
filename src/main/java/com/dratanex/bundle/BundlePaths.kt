/*
 * Builds the File locations inside a module directory: version directories, per-product config
 * JSON files, the health file and unique temp install directories. Each name that becomes a path
 * segment is checked with isSafeName first, and a failing name makes require throw
 * IllegalArgumentException instead of producing a path.
 */
package com.dratanex.bundle

import java.io.File

/**
 * 模块目录布局：
 *
 * <moduleDir>/
 *   ├─ <version>/             # version 目录
 *   ├─ configs/
 *   │    └─ <productCode>/<publishedVersionNo>.json
 *   └─ health.json
 *
 * 说明：
 * - 目录名不应包含路径分隔符，避免目录穿越；version/productCode/publishedVersionNo 都走 isSafeName 校验。
 */
object BundlePaths {

    /**
     * 保留名：这些名字不能作为业务侧的 version/productCode 等目录名字段。
     */
    val reservedNames: Set<String> = setOf("health.json", "temp", "configs")

    /**
     * 健康档案文件：<moduleDir>/health.json
     */
    fun healthFile(moduleDir: File): File = File(moduleDir, "health.json")

    /**
     * 发布版本配置文件：
     * <moduleDir>/configs/<productCode>/<publishedVersionNo>.json
     *
     * - moduleDir: 模块目录
     * - productCode: 产品编码（会作为目录名，因此必须做 isSafeName 校验）
     * - publishedVersionNo: 发布版本号（会作为文件名，因此必须做 isSafeName 校验）
     */
    fun configFile(productCode: String, publishedVersionNo: String, moduleDir: File): File {
        // publishedVersionNo is checked before productCode, so if both are illegal the message
        // names publishedVersionNo. For example, productCode "p1" and publishedVersionNo "3" give
        // <moduleDir>/configs/p1/3.json.
        require(isSafeName(publishedVersionNo)) { "Illegal publishedVersionNo: $publishedVersionNo" }
        require(isSafeName(productCode)) { "Illegal productCode: $productCode" }

        val baseDir = File(moduleDir, "configs")
        val productDir = File(baseDir, productCode)
        return File(productDir, "$publishedVersionNo.json")
    }

    /**
     * 安装用临时目录：<moduleDir>/temp/<唯一名>/，安装完成后整体改名为版本目录。
     */
    fun tempVersionDir(moduleDir: File): File =
        File(File(moduleDir, "temp"), "install-${System.nanoTime()}")

    /**
     * 生成版本目录：<moduleDir>/<version>/
     *
     * version 必须是“安全目录名”（不能包含路径分隔符，不能是保留名）。
     */
    fun versionDir(moduleDir: File, version: String): File {
        require(isSafeName(version)) { "Illegal bundle version: $version" }
        return File(moduleDir, version)
    }

    /**
     * 安全目录名：不允许包含路径分隔符，不允许 . .. 等，保留名不可用。
     */
    fun isSafeName(name: String): Boolean {
        if (name.isBlank()) return false
        // The match is exact, so a version or productCode named temp or configs is rejected and
        // cannot land on those shared directories.
        if (name in reservedNames) return false
        // Both separators are rejected on any platform, so "a/b" and "a\\b" both fail.
        if (name.contains('/') || name.contains('\\')) return false
        if (name == "." || name == "..") return false
        return true
    }
}
