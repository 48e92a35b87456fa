package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GetSharedCountReq(
    val pageNo: Int,// 分页参数 pageNo int 必须
    val pageSize: Int,// 分页参数 pageSize 必须
    val iotId: String?,// 设备iotId
) {
    /**
     * Builds a request with iotId left null.
     */
    constructor(pageNo: Int, pageSize: Int) : this(pageNo, pageSize, null)
}
