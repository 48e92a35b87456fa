/*
 * Kinds of media a device can be asked for, sent as lowercase strings.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

enum class ThingMediaGetType(val type: String) {
    LIVE("live"),
    PLAYBACK("playback"),
    TALK("talk")
}
