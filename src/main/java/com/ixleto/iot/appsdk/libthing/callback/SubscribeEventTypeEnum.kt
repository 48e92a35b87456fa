package com.ixleto.iot.appsdk.libthing.callback

/** What a device subscription reports; the names match the signaling notification types. */
enum class SubscribeEventTypeEnum {
    DEVICE_THING_PROPERTIES_CHANGE,
    DEVICE_THING_EVENTS_NOTIFY,
    DEVICE_STATUS,
    DEVICE_UNBIND,
    DEV_TRANS_MSG
}
