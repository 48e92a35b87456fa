/*
 * Wraps one DeviceInfo as a Serializable detail response.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class DeviceDetailRsp(val data: DeviceInfo): Serializable
