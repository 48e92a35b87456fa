/*
 * Holds one app's MQTT connection settings and turns them into a per-user session config through
 * toConfig, which adds the user id, access token and client id. The adapter key, connect timeout
 * and flow options stay on this object and are not passed into that config.
 */
package com.dratanex.device.mqtt.lifecycle

import com.dratanex.device.mqtt.core.MqttAppSessionConfig
import com.dratanex.device.mqtt.core.MqttFlowOptions
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * toConfig passes fields to MqttAppSessionConfig by position, and many of them are Int. If either
 * parameter list is reordered, values would be swapped without any compile error.
 */
data class MqttSessionControllerOptions(
    val adapterKey: String,
    val serverUri: String,
    val appName: String,
    val configPath: String? = null,
    val tlsTrustPolicy: Int = 0,
    val tlsVerifyMode: Int = 1,
    val tlsCustomCaPath: String? = null,
    val reconnectMode: Int = 2,
    val reconnectMinDelayMs: Int = 1000,
    val reconnectMaxDelayMs: Int = 30000,
    val reconnectMaxAttempts: Int = 0,
    val reconnectNetworkRecovery: Int = 2,
    val heartbeatInterval: Int = 30,
    val connectTimeout: Duration = 15.seconds,
    val flowOptions: MqttFlowOptions = MqttFlowOptions()
) {
    /** The session config of one user's connection with these settings. */
    fun toConfig(userId: String, accessToken: String, clientId: String): MqttAppSessionConfig =
        MqttAppSessionConfig(
            serverUri, appName, userId, accessToken, clientId, configPath, tlsTrustPolicy, tlsVerifyMode,
            tlsCustomCaPath, reconnectMode, reconnectMinDelayMs, reconnectMaxDelayMs, reconnectMaxAttempts,
            reconnectNetworkRecovery, heartbeatInterval,
        )
}
