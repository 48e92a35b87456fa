package com.dratanex.core

/**
 * RN page launch mode.
 *
 * RN 页面加载模式。
 */
enum class RnPageLaunchMode {
    /**
     * Loads the bundle from the Metro debug server.
     * 从 Metro 调试服务加载 bundle。
     */
    METRO_DEBUG,

    /**
     * Loads an explicitly given bundle file.
     * 加载显式指定的 bundle 文件。
     */
    EXPLICIT_BUNDLE,

    /**
     * Loads a bundle managed by the bundle manager.
     * 加载由 bundle 管理器托管的 bundle。
     */
    MANAGED,
    ;

    /**
     * Empty companion lets callers declare extension members on RnPageLaunchMode.Companion.
     */
    companion object
}
