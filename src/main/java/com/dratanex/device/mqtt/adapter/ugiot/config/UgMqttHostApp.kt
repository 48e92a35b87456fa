/*
 * Host apps whose appName seeds UgMqttLifecycleOptions.appName by default.
 */
package com.dratanex.device.mqtt.adapter.ugiot.config

enum class UgMqttHostApp(val appName: String) {
    UG_CONNECT(appName = "UG_CONNECT"),

    UG_HOME(appName = "UG_HOME"),
}
