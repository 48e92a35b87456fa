/*
 * Lists the kinds of failure carried in ThingModelRuntimeException's error field.
 */
package com.dratanex.thingmodel

enum class ThingModelRuntimeError {
    DISCONNECTED,
    PARAM_ERROR,
    SCHEMA_NOT_FOUND,
    TIMEOUT,
    PARSE_ERROR,
    DEVICE_ALERT,
    CHANNEL_NOT_FOUND,
    UNSUPPORTED,
}
