/*
 * Resolves which service region a device belongs to, using two request caches and a log tag that
 * each subclass supplies. The device's region history covers the last 180 days. It is sorted
 * newest first and kept only where entries have a gateway host. Callers then either search that
 * history by time or clip it to a time window. getCurrentRegion tries an explicitly named region
 * first, then the device's newest history entry, and finally a direct authenticated current-region
 * request.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.model.DeviceRegionInfo
import com.ixleto.iot.appsdk.libsignaling.model.RegionAllRsp
import com.ixleto.iot.appsdk.libsignaling.model.RegionCurrentReq
import com.ixleto.iot.appsdk.libsignaling.model.RegionHistoryRsp
import com.ixleto.iot.appsdk.libsignaling.model.RegionInfo

abstract class BaseRegionManager {
    abstract val logTag: String
    abstract val mRegionAllCache: RequestSampleCache<IoTResponse>
    abstract val mRegionHistoryCache: RequestSampleCache<IoTResponse>

    suspend fun getRegionList(iotId: String?, beginTime: Long, endTime: Long): List<DeviceRegionInfo>? {
        val params = mapOf(
            "iotId" to iotId, "beginTime" to beginTime, "endTime" to endTime,
            "serviceNameList" to listOf("gateway"), "origin" to null
        )
        // A null response yields null. Data that is not a RegionHistoryRsp is handled the same way
        // as an empty list.
        val response = mRegionHistoryCache.request(params)
        if (response == null) {
            IoTLogger.e(logTag, "getRegionList, region list is null")
            return null
        }
        val regionHistoryRsp = response.data as? RegionHistoryRsp
        val list = regionHistoryRsp?.regionList
        return if (list.isNullOrEmpty()) {
            IoTLogger.w(logTag, "empty region list")
            null
        } else {
            // Newest first, so first() is the latest region; findRegionAfterTime and
            // getRegionListByTime rely on this order.
            list.sortedByDescending { it.startTime }
        }
    }

    suspend fun findRegionAfterTime(iotId: String?, time: Long?): DeviceRegionInfo? {
        val regionList = getDeviceRegionList(iotId)
        if (regionList.isNullOrEmpty()) return null
        return if (null == time) {
            // With no time given, the most recent region is returned.
            regionList.first()
        } else {
            // Because the list is newest first, lastOrNull picks the earliest region starting at
            // or after time: for starts [300, 200, 100] and time 150 it returns the 200 entry, and
            // it returns null when every region started earlier.
            regionList.lastOrNull { region -> region.startTime >= time }
        }
    }

    /**
     * 获取所有Region列表
     * @param noCache 是否使用无缓存模式
     * @return 所有Region列表
     */
    suspend fun getAllRegion(noCache: Boolean = false): List<RegionInfo>? {
        val params = mapOf<String, Any>("serviceNameList" to listOf("gateway", "mqtt"))
        // noCache is handed to the cache so a fresh request can be forced; data that is not a
        // RegionAllRsp gives null.
        return mRegionAllCache.request(params, noCache)?.data.let {
            (it as? RegionAllRsp)?.regionList
        }
    }

    suspend fun getCurrentRegion(iotId: String?, region:String?): RegionInfo? {
        // A null or empty region name skips the lookup by name.
        var regionList = if (region.isNullOrEmpty()) {
            null
        } else {
            getTargetRegion(region)
        }
        if (regionList.isNullOrEmpty()) {
            // A beginTime of -1 makes getRegionListByTime return only the newest history entry.
            regionList = getRegionListByTime(iotId, -1L)
        }
        return regionList?.first() ?: getDeviceCurrentRegion(iotId)
    }

    suspend fun getDeviceCurrentRegion(iotId: String?): RegionInfo? {
        return GatewayAPIUtil.authRequest(
            "/client/thing/region/current",
            RegionCurrentReq(iotId = iotId, serviceNameList = listOf("gateway", "mqtt")),
            RegionInfo::class.java
        ).response?.data as? RegionInfo
    }

    suspend fun getDeviceRegionList(iotId: String?): List<DeviceRegionInfo>? {
        val now = System.currentTimeMillis()
        // The trailing L makes the final multiplication Long, so the 15,552,000,000 ms span (180
        // days) does not overflow Int.
        val regionList = getRegionList(iotId, now - 180 * 24 * 3600 * 1000L, now)
            ?.filter { it.gatewayHost != null }
        return if (regionList.isNullOrEmpty()) {
            IoTLogger.e(logTag, "getRegionListByTime, region list is null")
            null
        } else {
            regionList
        }
    }

    suspend fun getRegionListByTime(iotId: String?, beginTime: Long): List<DeviceRegionInfo>? {
        // Queries a zero-width window, so beginTime and endTime are the same point.
        return getRegionListByTime(iotId, beginTime, beginTime)
    }

    suspend fun getTargetRegion(targetRegion: String): List<RegionInfo>? {
        // The cached list is tried first; only if the target is missing is a fresh request forced.
        var regionList = getAllRegion()?.filter { it.region == targetRegion }
        if (regionList.isNullOrEmpty()) {
            regionList = getAllRegion(true)?.filter { it.region == targetRegion }
        }
        return regionList?.filter { it.gatewayHost != null }
    }

    /**
     * 获取指定时间区域内的region列表
     */
    suspend fun getRegionListByTime(iotId: String?, beginTime: Long, endTime: Long): List<DeviceRegionInfo>? {
        if (beginTime > endTime) {
            IoTLogger.e(logTag, "getRegionListByTime, input start end time illegal, start=[$beginTime], end=[$endTime]")
            return null
        }
        val deviceRegionList = getDeviceRegionList(iotId) ?: return null
        val now = System.currentTimeMillis()

        val resultList = mutableListOf<DeviceRegionInfo>()
        // The end is clamped to now, so future end times never extend a region.
        val realEndTime = if (endTime > now) now else endTime
        if (beginTime == -1L) {
            // The newest region is returned with startTime -1 and its end set to the clamped end
            // time.
            resultList.add(deviceRegionList.first().copy(startTime = beginTime, endTime = realEndTime))
            return resultList
        }
        deviceRegionList.forEach { region ->
            val regionStartTime = region.startTime
            // A region with no end time is treated as still running until now.
            val regionEndTime = region.endTime ?: now
            // Keeps any region that overlaps [beginTime, realEndTime]: for window 100..200, region
            // 50..150 matches because beginTime lies inside it.
            if ((realEndTime in regionStartTime..regionEndTime) // 设备region覆盖realEndTime
                || (beginTime in regionStartTime..regionEndTime) // 设备region覆盖beginTime
                || (regionStartTime in beginTime..realEndTime) // 设备region开始时间在区间内
                || (regionEndTime in beginTime..realEndTime) // 设备region结束时间在区间内
            ) {
                // The copy is then edited, leaving the history entry's times unchanged.
                val currentRegion = region.copy(endTime = regionEndTime)
                if (currentRegion.startTime < beginTime) {
                    currentRegion.startTime = beginTime
                }
                // endTime was set at the copy, so !! cannot fail here; for a single point 100 the
                // region 50..150 becomes 100..150 and keeps its own end.
                if (currentRegion.endTime!! > realEndTime && endTime > beginTime) { // 起止时间相同时保留region原结束时间
                    currentRegion.endTime = realEndTime
                }
                resultList.add(currentRegion)
            }
        }
        IoTLogger.d(logTag, "getRegionListByTime, resultList=${resultList}")
        return resultList
    }
}
