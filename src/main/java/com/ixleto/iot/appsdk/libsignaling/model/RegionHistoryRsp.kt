package com.ixleto.iot.appsdk.libsignaling.model

/**
 * Desc: RegionHistory返回使用：注意不是RegionAllRsp
 */
data class RegionHistoryRsp(
    val regionList: List<DeviceRegionInfo>
)
