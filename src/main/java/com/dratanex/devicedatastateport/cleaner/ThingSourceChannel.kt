/*
 * Declares four constants naming channels that device data can arrive from.
 */
package com.dratanex.devicedatastateport.cleaner

enum class ThingSourceChannel {
    LOCAL_BLE,
    LOCAL_USB,
    CLOUD_MQTT,
    APP_LOCAL
}
