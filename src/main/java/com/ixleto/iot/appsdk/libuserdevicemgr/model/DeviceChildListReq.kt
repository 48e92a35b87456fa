/*
 * Paging request for a device's child devices, defaulting to page 1, 100 items and no group
 * filter.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import com.ixleto.iot.appsdk.libcommon.model.SimpleDeviceInfo

data class DeviceChildListReq(
    val deviceInfo: SimpleDeviceInfo,
    val pageNo: Int = 1,
    val pageSize: Int = 100,
    val groupId: Long? = null,
) {
    /**
     * Read once from deviceInfo when the request is built.
     */
    private val iotId = deviceInfo.iotId

    constructor(deviceInfo: SimpleDeviceInfo) : this(deviceInfo, 1, 100)
    constructor(deviceInfo: SimpleDeviceInfo, pageNo: Int, pageSize: Int) : this(deviceInfo, pageNo, pageSize, null)
}
