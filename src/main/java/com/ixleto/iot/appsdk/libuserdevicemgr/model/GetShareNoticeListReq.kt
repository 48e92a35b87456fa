/*
 * Holds paging values; groupBy defaults to "NONE" and userSideType to null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetShareNoticeListReq(
    val pageNo: Int,
    val pageSize: Int,
    val groupBy: String? = "NONE",
    val userSideType: Int? = null
) {
    /**
     * Takes a non-null groupBy and passes null as userSideType.
     */
    constructor(pageNo: Int, pageSize: Int, groupBy: String) : this(pageNo, pageSize, groupBy, null)
}
