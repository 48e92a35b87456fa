/*
 * Caches OSS download URLs keyed by file name, using RequestSampleCache in CACHE_FIRST mode.
 * getDownloadUrl wraps the name in a params map, getCacheKey and doRequest read it back, and
 * doRequest asks OssMgr for a URL valid for 72 hours.
 */
package com.ixleto.iot.appsdk.libaccount

import com.ixleto.iot.appsdk.libaccount.model.OssGetDownloadUrlReq
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache

// cached one hour shorter than the download URL stays valid
object OssDownloadPicCache : RequestSampleCache<String>(RequestSampleCache.CacheMode.CACHE_FIRST, (NOT_PTZ_PRESET_PIC_EXPIRE_HOURS - 1).toLong() * 3600 * 1000, 0) {
    override fun getNewTag(): String = "OssDownloadPicCache"

    suspend fun getDownloadUrl(fileName: String, noCache: Boolean): String? {
        return request(mapOf("fileName" to fileName), noCache)
    }

    override suspend fun getCacheKey(params: Map<*, *>): String = params["fileName"] as String

    override suspend fun doRequest(params: Map<*, *>): String? {
        val fileName = params["fileName"] as String
        return OssMgr.getDownloadUrl(OssGetDownloadUrlReq(fileName, NOT_PTZ_PRESET_PIC_EXPIRE_HOURS))
    }
}

const val NOT_PTZ_PRESET_PIC_EXPIRE_HOURS = 72
