package app.caldatro

/**
 * 引擎启动参数。
 *
 * - [jsBundleFilePath] != null → 本地 bundle 文件 loader；为 null 时由 [BridgelessEngine] 走 assets loader
 * - [metroDebug] 为 true 时表示 Metro 调试
 */
data class EngineLaunchSpec(
    val jsBundleFilePath: String?,
    val metroDebug: Boolean
) {
    /** bundle 来源的描述：Metro 调试返回 "metro"，否则为 "file:" 加 bundle 路径。 */
    fun resolveBundleUrl(): String = when {
        // metroDebug wins over any path; a null path yields "file:", and "/a.bundle" yields
        // "file:/a.bundle".
        metroDebug -> "metro"
        else -> "file:${jsBundleFilePath ?: ""}"
    }

    override fun toString(): String =
        "RnEngineLaunchSpec(jsBundleFilePath=$jsBundleFilePath, metroDebug=$metroDebug)"
}
