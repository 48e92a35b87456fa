package com.dratanex.device.mqtt.adapter.ugiot.config

/** 认证接口风格。 */
enum class UgMqttAuthApiProfile {
    /** ug_home 使用。 */
    IPC_V1,

    /** ug_connect 使用。 */
    IOT_V2,
}
