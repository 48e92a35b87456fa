/*
 * Device states, each paired with its integer status code.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.enums

enum class DeviceStatus(val status: Int) {
    UNKNOWN(-1),
    NOT_ACTIVE(0),
    ONLINE(1),
    OFFLINE(3)
}
