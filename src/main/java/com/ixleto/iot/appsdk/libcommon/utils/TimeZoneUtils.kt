/*
 * Builds TimeZoneSetting values: the default zone, made fresh on each read, and a list covering
 * every available zone ID sorted by offset. It also extracts the first space-separated word of a
 * time zone string.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import android.text.TextUtils
import java.util.TimeZone

/**
 * @description 时区
 */
object TimeZoneUtils {
    // 默认获取当前时区
    @JvmStatic
    val timeZoneSetting: TimeZoneSetting
        get() = TimeZoneSetting()

    // 获取所有时区列表
    fun getTimezoneList(): List<TimeZoneSetting> {
        // Comparing o2 to o1 sorts from the largest offset to the smallest, so +14:00 zones come
        // before -12:00 ones.
        return TimeZone.getAvailableIDs().map { TimeZoneSetting(TimeZone.getTimeZone(it)) }.sortedWith { o1: TimeZoneSetting, o2: TimeZoneSetting -> compareValues(o2.iTimeZoneOffset, o1.iTimeZoneOffset) }
    }

    // 拆分不同国家地区
    fun splitTimezoneContinentPlace(context: Context, timezone: String): String {
        val requestContinent: String
        // An empty string skips splitting and returns "".
        if (!TextUtils.isEmpty(timezone)) {
            val split = timezone.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
            requestContinent = if (split.isNotEmpty()) {
                split.toTypedArray()[0]
            } else {
                ""
            }

            return requestContinent
        }
        return ""
    }
}
