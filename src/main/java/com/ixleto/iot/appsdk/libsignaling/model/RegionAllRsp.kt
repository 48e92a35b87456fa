package com.ixleto.iot.appsdk.libsignaling.model

/**
 * Desc: 地域列表返回
 */
data class RegionAllRsp(
    val regionList: List<RegionInfo>
)
