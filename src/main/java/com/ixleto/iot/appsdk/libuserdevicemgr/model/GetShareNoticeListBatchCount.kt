/*
 * Holds a nullable record count that defaults to 1 when omitted.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetShareNoticeListBatchCount(
    val recordCount: Int? = 1
)
