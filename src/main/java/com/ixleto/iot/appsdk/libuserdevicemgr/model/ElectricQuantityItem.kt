package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 电量值
 *
 * @property value 值
 * @property timestamp 时间戳
 */
data class ElectricQuantityItem(val value:Int,val timestamp:Long)
