/*
 * Sharing result listing the devices that failed; the list may be null.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class ShareDevicesRsp (
    /**
     * 失败列表
     */
    val failList: List<ShareFailedDevice>?
)
