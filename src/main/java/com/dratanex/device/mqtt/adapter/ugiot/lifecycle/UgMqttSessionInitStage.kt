package com.dratanex.device.mqtt.adapter.ugiot.lifecycle

/** The step of an MQTT session start that failed (the stage of a readiness failure). */
enum class UgMqttSessionInitStage {
    ADAPTER_INSTALL,
    NATIVE_INIT,
    CALLBACK_REGISTRATION,
    CONNECT,
    CONNECT_TIMEOUT,
}
