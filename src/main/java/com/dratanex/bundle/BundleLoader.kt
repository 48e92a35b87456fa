package com.dratanex.bundle

import android.content.Context

/** 业务侧 bundle 加载插拔点。 */
interface BundleLoader {
    /** 准备指定 moduleId 对应的 bundle，并返回可用于创建 native 页面的信息。 */
    suspend fun prepare(
        context: Context,
        moduleId: String,
        localBundle: LocalBundleInfo,
    ): RnBundleTarget? = null

    /** 按更新策略准备 bundle 并返回可用于创建 native 页面的信息。 */
    suspend fun load(context: Context, policy: BundleUpdatePolicy): RnBundleTarget?
}
