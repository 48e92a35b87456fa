package com.dratanex.thingmodel

import com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel

/** The thing-model source channel of a device access channel (the reverse of findProductConfig's). */
internal fun PowerBankDeviceAccessChannel.toThingSourceChannel(): ThingSourceChannel = when (this) {
    PowerBankDeviceAccessChannel.LOCAL_BLE -> ThingSourceChannel.LOCAL_BLE
    PowerBankDeviceAccessChannel.LOCAL_USB -> ThingSourceChannel.LOCAL_USB
    PowerBankDeviceAccessChannel.CLOUD_MQTT -> ThingSourceChannel.CLOUD_MQTT
}
