/*
 * Lists the causes a readiness exception can carry; the exception message prints the constant's
 * name.
 */
package com.dratanex.device.mqtt.adapter.ugiot.lifecycle

enum class UgMqttSessionReadinessReason {
    NOT_INITIALIZED,
    COOLING_DOWN,
    NETWORK_UNAVAILABLE,
    AUTH_BACKOFF,
    REJECTED,
    CLOSED,
    TIMEOUT,
    STALE_GENERATION,
}
