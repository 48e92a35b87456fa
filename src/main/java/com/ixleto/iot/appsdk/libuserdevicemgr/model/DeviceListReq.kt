/*
 * Paging request for the device list with optional owned and group filters; overloads forward
 * missing ones as null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class DeviceListReq(
    val pageNo: Int = 1,
    val pageSize: Int = 100,
    val owned: Int? = null,
    val groupId: Long? = null
) {
    constructor(pageNo: Int, pageSize: Int) : this(pageNo, pageSize, null)
    constructor(pageNo: Int, pageSize: Int, owned: Int?) : this(pageNo, pageSize, owned, null)
}
