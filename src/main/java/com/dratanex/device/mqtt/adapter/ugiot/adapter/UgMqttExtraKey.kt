package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * Stable internal keys projected into event extras.
 */
object UgMqttExtraKey {
    /** The protocol message type. */
    const val MESSAGE_TYPE = "messageType"

    /** The message identifier. */
    const val MESSAGE_ID = "messageId"

    /** The sub-device action, when present. */
    const val SUB_DEVICE_ACTION = "subDeviceAction"

    /** The product key of the targeted sub-device. */
    const val PRODUCT_KEY = "productKey"

    /** The device name of the targeted sub-device. */
    const val DEVICE_NAME = "deviceName"

    /** The observed subscribe or unsubscribe operation. */
    const val SUBSCRIBE_OPERATION = "subscribeOperation"

    /** The event or property category bitmask. */
    const val SUBSCRIBE_FLAGS = "subscribeFlags"
}
