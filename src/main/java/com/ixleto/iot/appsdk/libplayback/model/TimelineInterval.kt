/*
 * Lengths of timeline query windows, which TimeRange turns into an endTime offset from beginTime.
 */
package com.ixleto.iot.appsdk.libplayback.model

/**
 * Timeline_Interval_Foward sets no length, and TimeRange leaves endTime at -1.
 */
enum class TimelineInterval {
    /**
     * 12 小时
     */
    Timeline_Interval_12H,

    /**
     * 向前查询
     */
    Timeline_Interval_Foward,

    /**
     * 1 小时
     */
    Timeline_Interval_1H,

    /**
     * 6 小时
     */
    Timeline_Interval_6H,

    /**
     * 24 小时
     */
    Timeline_Interval_24H,

    /**
     * 48 小时
     */
    Timeline_Interval_48H,

    /**
     * 7 天
     */
    Timeline_Interval_7D
}
