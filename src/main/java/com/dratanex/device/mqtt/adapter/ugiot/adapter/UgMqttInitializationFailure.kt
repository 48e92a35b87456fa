package com.dratanex.device.mqtt.adapter.ugiot.adapter

/** Exception type for native MQTT SDK initialization or callback-registration failures. */
class UgMqttInitializationFailure internal constructor(
    val phase: Phase,
) : IllegalStateException("Acme initialization failed: phase=$phase") {
    /** The SDK initialization phase that failed. */
    enum class Phase {
        /** Native MQTT SDK initialization failed. */
        NATIVE_INIT,

        /** Native MQTT SDK callback registration failed. */
        CALLBACK_REGISTRATION,
    }
}
