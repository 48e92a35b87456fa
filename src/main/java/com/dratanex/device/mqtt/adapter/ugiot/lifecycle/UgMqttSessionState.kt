/*
 * Models the session lifecycle as a closed set of states, so a `when` over it can cover every
 * case. Plain phases are singletons, while the two failure states are data classes that carry a
 * retry time.
 */
package com.dratanex.device.mqtt.adapter.ugiot.lifecycle

sealed interface UgMqttSessionState {
    data object Idle : UgMqttSessionState

    data object Initializing : UgMqttSessionState

    data object Connected : UgMqttSessionState

    data object Offline : UgMqttSessionState

    data object Rejected : UgMqttSessionState

    data object Closed : UgMqttSessionState

    data object Reconnecting : UgMqttSessionState

    /**
     * Keeps the failed init stage alongside the time a retry is allowed.
     */
    data class RecoverableFailure(
        val stage: UgMqttSessionInitStage,
        val retryAtMillis: Long,
    ) : UgMqttSessionState

    data class AuthBackoff(
        val retryAtMillis: Long,
    ) : UgMqttSessionState
}
