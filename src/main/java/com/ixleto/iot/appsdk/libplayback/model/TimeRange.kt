/*
 * Holds a millisecond query window, either given directly with a span of at most 7 days, or
 * derived from a start time plus a TimelineInterval; an endTime of -1 marks a forward query.
 */
package com.ixleto.iot.appsdk.libplayback.model

import java.security.InvalidParameterException

class TimeRange {

    var beginTime: Long
    var endTime: Long

    /**
     * Set only by the interval constructor; null when both ends were given.
     */
    private var interval: TimelineInterval? = null

    /**
     * 同时传入beginTime和endTime，两者之差不能超过7天
     * @throws InvalidParameterException
     */
    constructor(beginTime: Long, endTime: Long) {
        this.beginTime = -1
        this.endTime = -1
        // Only the span is checked: with beginTime 0, an endTime of 604800000 passes and 604800001
        // throws.
        if (endTime - beginTime <= TIME_LENGTH_7D) {
            this.beginTime = beginTime
            this.endTime = endTime
        }else{
            throw InvalidParameterException("Time region is invalid, endTime - beginTime should less than 7D, check your beginTime=" + beginTime + " and endTime= " + endTime)
        }
    }

    /**
     * 只传入beginTime，endTime由interval推算；向前查询时endTime为-1
     */
    constructor(beginTime: Long, interval:TimelineInterval) {
        this.interval = interval
        this.beginTime = beginTime
        this.endTime = -1
        val time = when (interval) {
            TimelineInterval.Timeline_Interval_12H -> 12 * 60 * 60 * 1000
            // Forward queries return here, leaving endTime at -1.
            TimelineInterval.Timeline_Interval_Foward -> return
            TimelineInterval.Timeline_Interval_1H -> 1 * 60 * 60 * 1000
            TimelineInterval.Timeline_Interval_6H -> 6 * 60 * 60 * 1000
            TimelineInterval.Timeline_Interval_24H -> 24 * 60 * 60 * 1000
            TimelineInterval.Timeline_Interval_48H -> 48 * 60 * 60 * 1000
            TimelineInterval.Timeline_Interval_7D -> 7 * 24 * 60 * 60 * 1000
        }
        // Offsets are Int milliseconds, widened to Long by the addition; for example, beginTime
        // 1000 with Timeline_Interval_1H gives 3601000.
        this.endTime = beginTime + time
    }

    companion object {
        private const val TIME_LENGTH_7D = 7 * 24 * 60 * 60 * 1000L
    }

}
