/*
 * Internal result that pairs an iotIdList with a nullable failList.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

internal data class ScanBindByShareQrcodeRsp(
    val iotIdList: List<String>,
    val failList: List<ShareFailedDevice>?,
)
