/*
 * Holds the device id, start and end time, and report-count limit for a battery-level query.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ElectricQuantityReq(
    val iotId:String, // 设备iot_id，必填项。
    val startTime:Long, // 起始时间查询范围开始时间。
    val endTime:Long, //结束时间查询范围结束时间
    val limit:Int // 单设备电量上报次数。
)
