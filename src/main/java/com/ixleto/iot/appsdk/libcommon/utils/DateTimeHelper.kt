/*
 * Formats and computes times against one shared, mutable time zone held by this object. timeZone
 * and the formatter fields start from the device default zone and are changed together by the
 * setTimeZone overloads; the 12/24-hour form first rebuilds the time-of-day formatters and then
 * applies the zone, so the new instances get it. The getters return the shared instances
 * themselves, while format and isToday use the default zone rather than timeZone.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.floor

object DateTimeHelper {
    /**
     * Date formatters are val and only re-zoned; the time formatters are var because the
     * 12/24-hour setter replaces them.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy")
    private val shortDateFormat: SimpleDateFormat = SimpleDateFormat("dd/MM")
    private var shortTimeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm")
    private var timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss")
    private var timeWithZoneFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss z")
    private var hourFormat: SimpleDateFormat = SimpleDateFormat("HH:00")
    private var hourWithZoneFormat: SimpleDateFormat = SimpleDateFormat("HH:00 z")
    private val zoneFormat: SimpleDateFormat = SimpleDateFormat("z")
    private var fileNameFormat: SimpleDateFormat = SimpleDateFormat("HHmm_MM-dd-yyyy")

    /**
     * Captured once at object init from the default zone; timeZoneName is the long display name in
     * the default locale.
     */
    private var timeZone: TimeZone = Calendar.getInstance().timeZone
    private var timeZoneName: String = Calendar.getInstance().timeZone.displayName

    @JvmStatic
    fun format(pattern: String, millis: Long): String {
        return format(pattern, Date(millis))
    }

    @JvmStatic
    fun format(pattern: String, date: Date = Date()): String {
        // A new formatter per call with the default zone and locale, so setTimeZone has no effect
        // here.
        return SimpleDateFormat(pattern).format(date)
    }

    @JvmStatic
    fun formatDate(): DateFormat {
        return dateFormat
    }

    @JvmStatic
    fun formatDateShort(): DateFormat {
        return shortDateFormat
    }

    @JvmStatic
    fun formatTimeShort(): DateFormat {
        // Returns the instance current at call time; a later 12/24-hour setTimeZone replaces the
        // field, leaving earlier references with the old pattern and zone.
        return shortTimeFormat
    }

    @JvmStatic
    fun getDayEndMark(time: Long): Long {
        // Keeps the same calendar day in timeZone and moves to its last millisecond;
        // getDayStartMark moves to 00:00:00.000 instead.
        val c = GregorianCalendar(timeZone)
        c.time = Date(time)
        c[Calendar.HOUR_OF_DAY] = 23
        c[Calendar.MINUTE] = 59
        c[Calendar.SECOND] = 59
        c[Calendar.MILLISECOND] = 999
        return c.timeInMillis
    }

    @JvmStatic
    fun getDayStartMark(time: Long): Long {
        val c = GregorianCalendar(timeZone)
        c.time = Date(time)
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        return c.timeInMillis
    }

    fun isToday(calendar: Calendar): Boolean {
        // Today is taken in the default zone, while the compared fields come from the given
        // calendar's own zone.
        val todayCalendar = Calendar.getInstance()
        return (calendar[Calendar.YEAR] == todayCalendar[Calendar.YEAR]
                && calendar[Calendar.MONTH] == todayCalendar[Calendar.MONTH]
                && calendar[Calendar.DAY_OF_MONTH] == todayCalendar[Calendar.DAY_OF_MONTH])
    }

    @JvmStatic
    fun isToday(timeInMillis: Long): Boolean {
        val todayCalendar = Calendar.getInstance()
        // The calendar is in the default zone, not timeZone.
        timeInMillis.let { todayCalendar.timeInMillis = it }
        return isToday(todayCalendar)
    }

    @JvmStatic
    fun resetCalendar(calendar: Calendar, year: Int, month: Int, day: Int) {
        calendar[Calendar.YEAR] = year
        // month is the zero-based Calendar.MONTH value, so 0 means January.
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = day
        zeroCalendarHMS(calendar)
    }

    @JvmStatic
    fun zeroCalendarHMS(calendar: Calendar) {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    @JvmStatic
    fun setTimeZone(zone: TimeZone, name: String, is24HourFormat: Boolean) {
        // Both branches build fresh formatters with no zone set; the setTimeZone call below gives
        // them zone.
        if (is24HourFormat) {
            shortTimeFormat = SimpleDateFormat("HH:mm")
            timeFormat = SimpleDateFormat("HH:mm:ss")
            timeWithZoneFormat = SimpleDateFormat("HH:mm:ss z")
            hourFormat = SimpleDateFormat("HH:00")
            hourWithZoneFormat = SimpleDateFormat("HH:00 z")
            fileNameFormat = SimpleDateFormat("HHmm_MM-dd-yyyy")
        } else {
            shortTimeFormat = SimpleDateFormat("hh:mm a")
            timeFormat = SimpleDateFormat("hh:mm:ss a")
            timeWithZoneFormat = SimpleDateFormat("hh:mm:ss a z")
            hourFormat = SimpleDateFormat("hh:00 a")
            hourWithZoneFormat = SimpleDateFormat("hh:00 a z")
            // The file name pattern keeps 24-hour HH and only appends the AM/PM marker.
            fileNameFormat = SimpleDateFormat("HHmma_MM-dd-yyyy")
        }

        setTimeZone(zone, name)
    }

    @JvmStatic
    fun setTimeZone(zone: TimeZone, is24HourFormat: Boolean) {
        setTimeZone(zone, zone.displayName, is24HourFormat)
    }

    fun formatHH(context: Context?, hours: Long): String {
        val date = Date(hours)
        // The value is taken as epoch milliseconds; minutes always print as the literal 00.
        return hourFormat.format(date)
    }

    fun formatHHT(context: Context?, hours: Long): String {
        val date = Date(hours)
        // Appends the stored name, which is the caller's name when the named setTimeZone overload
        // was used.
        return hourFormat.format(date) + " " + timeZoneName
    }

    fun formatOffset(): String {
        val now = Calendar.getInstance().timeInMillis
        // Offset at the current instant in milliseconds, daylight saving included. For +5:30,
        // 19800000 gives 5 hours and 19800000/60000 % 60 = 30, so GMT+5:30; minutes appear only
        // when exactly 30.
        val offset = timeZone.getOffset(now)
        val totalMinutes = abs(offset.toDouble()).toInt()
        val offsetString = StringBuilder("GMT")
        offsetString.append(if (offset < 0) '-' else '+')
        offsetString.append(totalMinutes / (60 * 60 * 1000))
        val minutes = totalMinutes / (60 * 1000) % 60
        if (minutes == 30) {
            offsetString.append(':').append(minutes)
        }
        return offsetString.toString()
    }

    fun formatShortTime(context: Context?, hours: Long): String {
        val date = Date(hours)
        return shortTimeFormat.format(date)
    }

    fun formatTime(context: Context?, hours: Long): String {
        val date = Date(hours)
        return timeFormat.format(date)
    }

    fun formatTimeT(context: Context?, hours: Long): String {
        val date = Date(hours)
        return timeFormat.format(date) + " " + timeZoneName
    }

    fun getTimeZoneGMT(): String {
        val timeZoneGMT = StringBuilder("GMT")

        val now = Calendar.getInstance().timeInMillis
        val offset = timeZone.getOffset(now)
        val walTime: Double
        val intValue: Int
        val flData: String

        // the offset is in milliseconds, walTime is in hours
        if (offset >= 0) {
            // walTime is the offset in fractional hours: -12600000 ms in the else branch gives
            // 3.5, so intValue 3 and flData 30, producing GMT-3:30; a whole-hour +8 zone gives
            // flData 00 and GMT+8:00.
            walTime = timeZone.getOffset(now) / 3600000.0
            intValue = floor(walTime).toInt()
            val flValue = ((walTime) - intValue) * 60
            flData = flValue.toInt().takeIf { it != 0 }?.toString() ?: "00"
            timeZoneGMT.append("+")
        } else {
            walTime = abs(timeZone.getOffset(now) / 3600000.0)
            intValue = floor(walTime).toInt()
            val flValue = ((walTime) - intValue) * 60
            flData = flValue.toInt().takeIf { it != 0 }?.toString() ?: "00"
            timeZoneGMT.append("-")
        }
        timeZoneGMT.append("$intValue:$flData")
        return timeZoneGMT.toString()
    }

    @JvmStatic
    fun setTimeZone(zone: TimeZone, name: String) {
        // Re-zones every formatter, including instances already handed out by the getters, so
        // their later output shifts too.
        timeZone = zone
        timeZoneName = name
        dateFormat.timeZone = zone
        shortDateFormat.timeZone = zone
        shortTimeFormat.timeZone = zone
        timeFormat.timeZone = zone
        timeWithZoneFormat.timeZone = zone
        hourFormat.timeZone = zone
        hourWithZoneFormat.timeZone = zone
        zoneFormat.timeZone = zone
        fileNameFormat.timeZone = zone
    }

    @JvmStatic
    fun setTimeZone(zone: TimeZone) {
        timeZone = zone
        // Same as the named overload but takes the name from zone's display name.
        timeZoneName = zone.displayName
        dateFormat.timeZone = zone
        shortDateFormat.timeZone = zone
        shortTimeFormat.timeZone = zone
        timeFormat.timeZone = zone
        timeWithZoneFormat.timeZone = zone
        hourFormat.timeZone = zone
        hourWithZoneFormat.timeZone = zone
        zoneFormat.timeZone = zone
        fileNameFormat.timeZone = zone
    }

    fun is24HourFormat(context: Context?): Boolean {
        // Only reads the system setting; pass the result to setTimeZone to apply it.
        return android.text.format.DateFormat.is24HourFormat(context)
    }
}
