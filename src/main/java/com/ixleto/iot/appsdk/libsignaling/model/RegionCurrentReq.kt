package com.ixleto.iot.appsdk.libsignaling.model

// 以下为协议请求模型

/**
 * Desc: RegionCurrent请求使用
 */
data class RegionCurrentReq(
    val iotId: String?, // 设备ID
    val serviceNameList: List<String> // ["gateway", "mqtt"]
) {
    /**
     * Declared outside the constructor, so equals, hashCode and toString ignore it.
     */
    var origin: String? = null
}
