/*
 * A device that failed to share, with its error code and optional message.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ShareFailedDevice (
    /**
     * 失败设备
     */
    val iotId: String,
    /**
     * 错误码
     */
    val code: Int,
    /**
     * 错误信息
     */
    val message: String?
)
