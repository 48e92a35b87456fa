/*
 * Device notification kinds: property change, event, status, unbind and DEV_TRANS_MSG.
 */
package com.ixleto.iot.appsdk.libsignaling

enum class NotificationType {
    DEVICE_THING_PROPERTIES_CHANGE,
    DEVICE_THING_EVENTS_NOTIFY,
    DEVICE_STATUS,
    DEVICE_UNBIND,
    DEV_TRANS_MSG
}
