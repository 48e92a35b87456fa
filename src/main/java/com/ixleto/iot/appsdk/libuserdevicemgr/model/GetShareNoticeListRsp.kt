/*
 * Holds one page of share notices along with the total count and paging values.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetShareNoticeListRsp(
    val total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val data: List<GetShareNoticeListRspItem>
)
