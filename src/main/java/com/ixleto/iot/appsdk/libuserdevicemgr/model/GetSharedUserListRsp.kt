/*
 * One page of shared users, with the total count and paging values.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetSharedUserListRsp(
    val total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val items: List<DeviceSharedUser>
)
