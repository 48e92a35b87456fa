/*
 * Implements the MQTT adapter contract with no client behind it. It returns failures for setup and
 * connection calls, and success for teardown calls. Its state never leaves Disconnected, and its
 * event flows have no emitters.
 */
package com.dratanex.device.mqtt.core

import android.content.Context
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Internal, so callers reach it only through the MqttSdkAdapter type.
 */
internal class NoopMqttSdkAdapter : MqttSdkAdapter {
    override val adapterName: String = "noop"
    override val version: String = "noop"

    /**
     * Nothing in this class assigns to it, so collectors only ever see Disconnected.
     */
    private val _connectionState = MutableStateFlow<MqttConnectionState>(MqttConnectionState.Disconnected)
    override val connectionState: StateFlow<MqttConnectionState> = _connectionState.asStateFlow()

    /**
     * These default shared flows have no replay or buffer, and nothing here emits to them. A
     * collector therefore just suspends and never gets a value.
     */
    private val _stateEventFlow = MutableSharedFlow<MqttStateEvent>()
    override val stateEventFlow: SharedFlow<MqttStateEvent> = _stateEventFlow.asSharedFlow()

    private val _topicMessageFlow = MutableSharedFlow<MqttTopicMessage>()
    override val topicMessageFlow: SharedFlow<MqttTopicMessage> = _topicMessageFlow.asSharedFlow()

    private val _topicSubscribeResultFlow = MutableSharedFlow<MqttTopicResult>()
    override val topicSubscribeResultFlow: SharedFlow<MqttTopicResult> = _topicSubscribeResultFlow.asSharedFlow()

    private val _topicUnsubscribeResultFlow = MutableSharedFlow<MqttTopicResult>()
    override val topicUnsubscribeResultFlow: SharedFlow<MqttTopicResult> = _topicUnsubscribeResultFlow.asSharedFlow()

    private val _topicPublishResultFlow = MutableSharedFlow<MqttTopicResult>()
    override val topicPublishResultFlow: SharedFlow<MqttTopicResult> = _topicPublishResultFlow.asSharedFlow()

    private val _receiveMessageFlow = MutableSharedFlow<MqttReceiveMessage>()
    override val receiveMessageFlow: SharedFlow<MqttReceiveMessage> = _receiveMessageFlow.asSharedFlow()

    private val _sendResultFlow = MutableSharedFlow<MqttSendResult>()
    override val sendResultFlow: SharedFlow<MqttSendResult> = _sendResultFlow.asSharedFlow()

    /**
     * Client IDs still come from MqttClientIds, so this works without an adapter.
     */
    override fun generateClientId(): String {
        return MqttClientIds.generateAndroidClientId()
    }

    /**
     * Init fails, so a later connect has no session to use.
     */
    override suspend fun init(context: Context, config: MqttAppSessionConfig): Result<Unit> {
        return notInstalled<Unit>()
    }

    override suspend fun connect(timeout: Long): Result<Unit> = notInstalled<Unit>()
    /**
     * Disconnect and release return success, so teardown does not fail when nothing was set up.
     */
    override fun disconnect(): Result<Unit> = Result.success(Unit)
    override fun release(): Result<Unit> = Result.success(Unit)
    override fun notifyNetworkAvailable(available: Boolean): Result<Unit> = notInstalled<Unit>()
    /**
     * Always false, whatever calls came before.
     */
    override fun isSessionValid(): Boolean = false

    /**
     * Returns a fixed MqttRequest built from constants and sends nothing, so no result ever
     * follows on sendResultFlow.
     */
    override fun send(request: MqttSendRequest): MqttRequest =
        MqttRequest(-5012, 0)

    // Reports the missing adapter as a failed result instead of throwing.
    private fun <T> notInstalled(): Result<T> {
        // Both Result-returning stubs return this same message.
        return Result.failure(IllegalStateException("MQTT adapter is not installed"))
    }
}
