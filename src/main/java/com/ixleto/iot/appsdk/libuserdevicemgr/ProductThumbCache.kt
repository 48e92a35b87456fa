/*
 * Caches a map from product key to thumbnail and fetches missing thumbnails from the gateway's
 * thumbs endpoint. The cache entry is keyed by the current user id. doRequest checks the requested
 * product keys against cachedProductKeys. When a new key appears or nothing is cached, it requests
 * the whole tracked list and rolls back this call's new keys if no thumbs come back. It then
 * returns the cached map, the fetched map, or both merged.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.config.IoTUserInfoCenter
import com.ixleto.iot.appsdk.libuserdevicemgr.model.ProductThumbsRsp

import java.util.LinkedHashMap

/**
 * 产品缩略图缓存
 */
class ProductThumbCache : RequestSampleCache<Map<String, String>>(RequestSampleCache.CacheMode.CACHE_ONLY, 60 * 60 * 1000L, 60 * 1000L) {
    private val cacheName = "ProductThumbCache"
    /**
     * Grows with every new key; keys are dropped only when their request fails. Each request sends
     * this whole list, not only the new keys.
     */
    val cachedProductKeys = ArrayList<String>()
    override fun getNewTag(): String {
        return cacheName
    }

    /**
     * Keyed only by user id; paramsMap is ignored, so every product-key set for one user maps to
     * the same cached entry.
     */
    override suspend fun getCacheKey(paramsMap: Map<*, *>): Any? {
        return "${IoTUserInfoCenter.userId}"
    }

    override suspend fun doRequest(paramsMap: Map<*, *>): Map<String, String>? {
        val cacheKey = getCacheKey(paramsMap)
        val cacheThumbs =
            getCache(cacheKey as String)
        // Null or non-string entries in productKeys are skipped, and a missing list adds no keys.
        val paramProductKeys = paramsMap["productKeys"] as List<*>?

        var needRequest = false
        val newKeys = ArrayList<String>()
        paramProductKeys?.forEach {
            val key = it as? String
            // A request is made when an unseen key arrives or nothing is cached; otherwise repeated
            // keys rely on the cached map.
            if (key != null && !cachedProductKeys.contains(key)) {
                cachedProductKeys.add(key)
                newKeys.add(key)
                needRequest = true
            }
        }
        // With no cached map, a request is still made for all tracked keys even when none is new.
        if (cacheThumbs == null && cachedProductKeys.isNotEmpty()) {
            needRequest = true
        }
        val requestThumbs =
            if (needRequest) {
                (GatewayAPIUtil.authRequest(
                    "/client/net-bootable/product/thumbs",
                    mapOf("productKeys" to cachedProductKeys),
                    ProductThumbsRsp::class.java
                ).response?.data as? ProductThumbsRsp)?.thumbs
            } else {
                null
            }
        // A failed or empty response forgets only this call's new keys so a later call asks for
        // them again; keys tracked earlier stay.
        if (needRequest && requestThumbs == null) {
            cachedProductKeys.removeAll(newKeys)
        }
        // Example: cached {a:1} and fetched {a:2, b:3} give {a:2, b:3}, because the fetched values
        // are put last and overwrite.
        return when {
            cacheThumbs == null -> {
                // 网络请求结果
                requestThumbs
            }

            requestThumbs == null -> {
                // 缓存数据
                cacheThumbs
            }

            else -> {
                LinkedHashMap<String, String>().apply {
                    putAll(cacheThumbs)
                    putAll(requestThumbs)
                }
            }
        }
    }
}
