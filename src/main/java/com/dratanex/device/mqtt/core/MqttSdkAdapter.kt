package com.dratanex.device.mqtt.core

import android.content.Context
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * One MQTT SDK behind MqttAppManager ("dratanex" = UgIoT, "rtcx" = the panel SDK). Setup and
 * teardown answer with a Result. [send] returns at once with rc 0 and a request id; the outcome
 * follows on [sendResultFlow] under the same request id.
 */
interface MqttSdkAdapter {
    val adapterName: String
    val version: String
    val connectionState: StateFlow<MqttConnectionState>

    val stateEventFlow: SharedFlow<MqttStateEvent>
    val topicMessageFlow: SharedFlow<MqttTopicMessage>
    val topicSubscribeResultFlow: SharedFlow<MqttTopicResult>
    val topicUnsubscribeResultFlow: SharedFlow<MqttTopicResult>
    val topicPublishResultFlow: SharedFlow<MqttTopicResult>
    val receiveMessageFlow: SharedFlow<MqttReceiveMessage>
    val sendResultFlow: SharedFlow<MqttSendResult>

    suspend fun init(context: Context, config: MqttAppSessionConfig): Result<Unit>
    suspend fun connect(timeoutMillis: Long): Result<Unit>
    fun disconnect(): Result<Unit>
    fun release(): Result<Unit>
    fun notifyNetworkAvailable(available: Boolean): Result<Unit>

    /** Adapters without token-based auth refuse a token update. */
    fun updateAccessToken(accessToken: String): Result<Unit> =
        Result.failure(UnsupportedOperationException("$adapterName does not take access tokens"))

    fun generateClientId(): String
    fun isSessionValid(): Boolean
    fun send(request: MqttSendRequest): MqttRequest
}
