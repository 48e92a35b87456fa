/*
 * Page of groups whose total and item list can be changed in place.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GroupListRsp(
    var total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val items: MutableList<GroupInfo>
)
