/*
 * Request for one page of a device's shared users, keyed by iotId.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetSharedUserListReq(
    val iotId: String,
    val pageNo: Int,
    val pageSize: Int
)
