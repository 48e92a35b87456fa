/*
 * Each identifier is spelled exactly as its constant's name, so either can be used for lookup.
 * CapsList holds the ability codes ThingAbilityEnum reads, for example "[1,3]".
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/** Thing-model properties the SDK reads itself, by identifier. */
enum class ThingPropertyEnum(val identifier: String) {
    powerstate("powerstate"),
    BatteryPercentage("BatteryPercentage"),
    DeviceWorkMode("DeviceWorkMode"),
    CodecList("CodecList"),
    PtzAngle("PtzAngle"),
    CapsList("CapsList"),
    LensCount("LensCount"),
    VideoCodec("VideoCodec"),
    AudioCodec("AudioCodec"),
    SubVideoCodec("SubVideoCodec"),
    SubAudioCodec("SubAudioCodec"),
    TalkVideoCodec("TalkVideoCodec"),
    TalkAudioCodec("TalkAudioCodec")
}
