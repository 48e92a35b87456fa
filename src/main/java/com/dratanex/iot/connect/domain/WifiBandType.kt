package com.dratanex.iot.connect.domain

/** 路由器 WiFi 频段类型 */
enum class WifiBandType {
    /** 仅 2.4G，不支持 5G WiFi */
    SINGLE_2_4_GHZ,

    /** 同时支持 2.4G 和 5G */
    DUAL_2_4_AND_5_GHZ,

    /** 无法确定频段 */
    UNKNOWN,
}
