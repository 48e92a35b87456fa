/*
 * Request for one page of share records that belong to a batch.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class QueryShareRecordByBatchReq(
    val batchId: Long,
    val pageNo: Int,
    val pageSize: Int,
)
