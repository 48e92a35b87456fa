/*
 * Dimension codes for device entities; DEVICE has code 1.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.enums

enum class DeviceEntityDimensionEnum(val dimension: Int) {
    DEVICE(1)
}
