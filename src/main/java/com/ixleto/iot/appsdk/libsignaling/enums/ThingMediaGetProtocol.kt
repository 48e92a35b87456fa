/*
 * Transport protocols a media request can name; RTC, sent as "rtc".
 */
package com.ixleto.iot.appsdk.libsignaling.enums

enum class ThingMediaGetProtocol(val type: String) {
    RTC("rtc")
}
