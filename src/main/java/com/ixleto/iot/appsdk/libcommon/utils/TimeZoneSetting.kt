/*
 * Records a time zone's ID and its UTC offset in seconds as of construction, and formats that
 * offset as a signed hh:mm string. The no-argument form uses the device default zone.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import java.time.Instant
import java.time.ZoneId
import java.util.TimeZone
import kotlin.math.abs

/**
 * @description 时区
 */
class TimeZoneSetting(timezone: TimeZone) {

    var iTimeZoneOffset = 0
    var strTimeZoneID = ""

    constructor() : this(TimeZone.getDefault())

    init {
        iTimeZoneOffset = Instant.now().atZone(ZoneId.of(timezone.id)).offset.totalSeconds

        strTimeZoneID = timezone.id
    }

    fun getStrTimeZone(): String {
        val offsetSymbol = if (iTimeZoneOffset >= 0) {
            "+"
        } else
            "-"

        // For example, -12600 gives sign "-", hour 3 and min 30, so "-03:30".
        var offsetSec = abs(iTimeZoneOffset)
        val hour = offsetSec / 3600
        offsetSec -= hour * 3600

        val min = offsetSec / 60
        return "${offsetSymbol}${hour.toString().padStart(2, '0')}:${min.toString().padStart(2, '0')}"
    }
}
