package com.dratanex.device.mqtt.adapter.ugiot.config

/** 解析后的最终环境。 */
data class UgMqttResolvedEnvironment(
    val serverNodeCode: String,
    val hostApp: UgMqttHostApp = UgMqttHostApp.UG_HOME,
    val appApiBaseUrl: String,
    val iotApiBaseUrl: String,
    val mqttServerUri: String,
    val oauthClientId: String = "",
) {
    /** 由宿主应用、接口地址与节点拼接的环境标识。 */
    val envKey: String = "${hostApp.name}|$appApiBaseUrl|$iotApiBaseUrl|$serverNodeCode"
}
