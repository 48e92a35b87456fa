/*
 * Connection states of a signaling channel: disconnected, connecting, connected.
 */
package com.ixleto.iot.appsdk.libsignaling.enums

enum class SigConnectStatusEnum {
    DISCONNECT,
    CONNECTING,
    CONNECTED
}
