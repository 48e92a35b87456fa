package com.dratanex.device.mqtt.adapter.ugiot.config

import com.dratanex.device.mqtt.core.MqttLogger

/** 宿主应用对应的认证接口风格。 */
val UgMqttHostApp.authApiProfile: UgMqttAuthApiProfile
    get() = when (this) {
        // This when is exhaustive, so a new host app fails to compile until it is mapped.
        UgMqttHostApp.UG_CONNECT -> UgMqttAuthApiProfile.IOT_V2
        UgMqttHostApp.UG_HOME -> UgMqttAuthApiProfile.IPC_V1
    }

/** The host app's UG MQTT settings: its server node, host-app style, API hosts and token margin. */
data class UgMqttLifecycleOptions(
    val serverNodeCode: String = "",
    val hostApp: UgMqttHostApp = UgMqttHostApp.UG_HOME,
    val appName: String = hostApp.appName,
    val appApiBaseUrl: String? = null,
    val iotApiBaseUrl: String? = null,
    val mqttServerUri: String? = null,
    val tokenRefreshMarginMs: Long = UgMqttDefaults.ACCESS_TOKEN_REFRESH_MARGIN_MS,
    val logger: MqttLogger = MqttLogger.None,
)
