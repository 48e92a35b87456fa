package com.dratanex.device.mqtt.adapter.ugiot.config

/** 宿主应用对应的认证接口风格。 */
val UgMqttHostApp.authApiProfile: UgMqttAuthApiProfile
    get() = when (this) {
        // This when is exhaustive, so a new host app fails to compile until it is mapped.
        UgMqttHostApp.UG_CONNECT -> UgMqttAuthApiProfile.IOT_V2
        UgMqttHostApp.UG_HOME -> UgMqttAuthApiProfile.IPC_V1
    }
