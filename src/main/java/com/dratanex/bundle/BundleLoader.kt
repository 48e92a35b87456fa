package com.dratanex.bundle

import android.content.Context

/** 业务侧 bundle 加载插拔点。 */
interface BundleLoader {
    /** 按本地版本信息取更新策略；策略不可用时返回 null。 */
    suspend fun prepare(
        context: Context,
        moduleId: String,
        local: LocalBundleInfo?,
    ): BundleUpdatePolicy? = null

    /** 按更新策略把整包 zip 准备到本地，返回其路径。 */
    suspend fun load(context: Context, policy: BundleUpdatePolicy): BundleDownloadResult? = null

    /** Registers the loader's services with the app (none unless a loader adds them). */
    fun addServices(context: Context) {}

    /** 策略未带配置内容时拉取 productConfig JSON。 */
    suspend fun fetchProductConfig(productCode: String, publishedVersionNo: String): String? = null
}
