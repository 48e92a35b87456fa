package com.dratanex.core

import android.os.Bundle

/**
 * Aggregated request for opening an RN page.
 *
 * 打开 RN 页面的聚合请求。
 *
 * @property moduleId RN module id; must not be blank. / RN 模块标识，不能为空白。
 * @property componentName Optional component name. / 可选组件名。
 * @property initialProps Explicit props; when an entry for [moduleId] exists in [DratanexRnSdk.initialPropsRegistry], its props are taken first and these values override by key. / 显式 props；若 [DratanexRnSdk.initialPropsRegistry] 中存在该模块，先取其 props，再以本参数中的同名 key 覆盖。
 * @property bundleResolveParams Parameters for bundle resolution, forwarded to the page as a copy. / 用于 bundle 解析的参数，以副本形式传给页面。
 * @property bundleFilePath Optional bundle file path. / 可选 bundle 文件路径。
 * @property metroDebugHost Optional Metro debug host. / 可选 Metro 调试主机。
 */
data class RnPageRequest(
    val moduleId: String,
    val componentName: String?,
    val initialProps: Bundle,
    val bundleResolveParams: Bundle,
    val bundleFilePath: String?,
    val metroDebugHost: String?,
) {
    init {
        // Runs on every construction path, including the short constructor and copy(); a blank
        // moduleId throws IllegalArgumentException.
        require(moduleId.isNotBlank()) { "RnPageRequest.moduleId must not be blank." }
    }

    /**
     * Short form with no component, empty resolve params, no bundle file path and no Metro host.
     */
    constructor(moduleId: String, initialProps: Bundle) : this(moduleId, null, initialProps, Bundle(), null, null)
}
