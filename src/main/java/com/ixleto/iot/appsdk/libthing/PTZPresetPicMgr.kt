/*
 * Caches preset picture download URLs per file name and iotId, calling OssMgr.getDownloadUrl only
 * when the cache has no usable entry. Each link is requested with PTZ_PRESET_PIC_EXPIRE_HOURS
 * validity, and entries are cached for one hour less.
 */
package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libaccount.OssMgr
import com.ixleto.iot.appsdk.libaccount.model.OssGetDownloadUrlReq
import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache

// 缓存时长比链接有效期短一小时
object PTZPresetPicMgr : RequestSampleCache<String>(CacheMode.CACHE_FIRST, ((PTZ_PRESET_PIC_EXPIRE_HOURS - 1) * 60 * 60 * 1000).toLong(), 0L) {

    override fun getNewTag(): String = this::class.java.simpleName


    suspend fun getDownloadUrl(fileName:String,iotId:String): String? {
        return this.request(mapOf("fileName" to fileName,"iotId" to iotId))
    }

    override suspend fun doRequest(params: Map<*, *>): String? {
        // A missing or non-String value makes these casts throw.
        val fileName = params!!["fileName"] as String;
        val iotId = params!!["iotId"] as String;
        return OssMgr.getDownloadUrl(OssGetDownloadUrlReq(fileName, PTZ_PRESET_PIC_EXPIRE_HOURS, iotId))
    }

    override suspend fun getCacheKey(params: Map<*, *>): String {
        val fileName= params!!["fileName"] as String;
        val iotId= params!!["iotId"];
        // The key is fileName followed directly by iotId, the same pair doRequest reads.
        return "${fileName}${iotId}"
    }

}
