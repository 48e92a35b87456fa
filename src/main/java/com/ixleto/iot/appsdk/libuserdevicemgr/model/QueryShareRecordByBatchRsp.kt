/*
 * One page of share records, plus the total count and paging values.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class QueryShareRecordByBatchRsp(
    val total: Int,
    val pageNo: Int,
    val pageSize: Int,
    val data: List<QueryShareRecordByBatchRspItem>
)
