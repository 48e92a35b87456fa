/*
 * Node types a device can have: plain device or gateway.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.enums

enum class DeviceNodeTypeEnum {
    DEVICE,
    GATEWAY
}
