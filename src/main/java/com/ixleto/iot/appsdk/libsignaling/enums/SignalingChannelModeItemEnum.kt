/*
 * Which signaling channel is meant: the user's, a device's, or a LAN device's.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

enum class SignalingChannelModeItemEnum {
    USER_CHANNEL,
    DEVICE_CHANNEL,
    LAN_DEVICE_CHANNEL
}
