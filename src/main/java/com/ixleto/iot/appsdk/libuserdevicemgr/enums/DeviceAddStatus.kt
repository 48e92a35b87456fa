package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/** Stages a device-add flow reports. */
enum class DeviceAddStatus {
    ADDING,
    SUCCESS,
    FAILED
}
