/*
 * Receives each stage of a device-add flow, with an error when one occurred.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceAddStatus

interface OnDeviceAddListener {
    fun onDeviceAddStatus(status: DeviceAddStatus, error: IoTSDKError?)
}
