/*
 * Sets up the app-wide Coil image loader on the main thread at startup, with no dependency on
 * other initializers. It registers a factory instead of building the loader. The loader, with its
 * memory cache, disk cache and GIF decoding, is created on first use.
 */
package com.dratanex.iot.connect.startup

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.gif.GifDecoder
import coil3.memory.MemoryCache
import com.rousetime.android_startup.AndroidStartup
import okio.Path.Companion.toOkioPath
import java.io.File

/**
 * 配置Coil异步图片加载库
 */
class CoilInitializer : AndroidStartup<Unit>() {
    override fun dependenciesByName(): List<String>? = null

    override fun callCreateOnMainThread(): Boolean = true

    override fun waitOnMainThread(): Boolean = true

    override fun create(context: Context) {
        initImageLoader(context)
    }

    /**
     * 初始化图片加载器
     */
    private fun initImageLoader(context: Context) {
        // Coil使用延迟初始化，在这里避免过早创建实例
        SingletonImageLoader.setSafe { _ ->
            ImageLoader.Builder(context).apply {
                // 内存缓存
                memoryCache(
                    MemoryCache.Builder()
                        .maxSizePercent(context, 0.25)
                        .build()
                )

                // 磁盘缓存
                diskCache(
                    DiskCache.Builder().apply {
                        directory(File(context.cacheDir, "image_cache").toOkioPath())
                        // The limit is 2% of the space Coil measures for the cache volume. For
                        // example, 10 GB gives about 200 MB, before the builder's own size limits
                        // apply.
                        maxSizePercent(0.02)
                    }.build()
                )

                // 加载GIF支持
                components {
                    add(GifDecoder.Factory())
                }
            }.build()
        }
    }
}
