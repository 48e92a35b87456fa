package com.dratanex.device.mqtt.core

/**
 * App-level MQTT session configuration.
 *
 * Carries the connection identity together with TLS and reconnect defaults.
 */
data class MqttAppSessionConfig(
    val serverUri: String,
    val appName: String,
    val userId: String,
    val accessToken: String,
    val clientId: String = MqttClientIds.generateAndroidClientId(),
    val configPath: String? = null,
    val tlsTrustPolicy: Int = 0,
    val tlsVerifyMode: Int = 1,
    val tlsCustomCaPath: String? = null,
    val reconnectMode: Int = 2,
    val reconnectMinDelayMs: Int = 1_000,
    val reconnectMaxDelayMs: Int = 30_000,
    val reconnectMaxAttempts: Int = 0,
    val reconnectNetworkRecovery: Int = 2,
    val heartbeatInterval: Int = 30,
)
