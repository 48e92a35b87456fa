package com.dratanex.device.usb

/** Logical errors that may be returned while executing a USB protocol call. */
internal enum class USBProtocolCommandError {
    /**
     * Each value maps one-to-one onto a ThingModelRuntimeError in USBThingChannelRuntime.
     */
    DISCONNECTED,
    PARAM_ERROR,
    SCHEMA_NOT_FOUND,
    TIMEOUT,
    PARSE_ERROR,
    DEVICE_ALERT,
}
