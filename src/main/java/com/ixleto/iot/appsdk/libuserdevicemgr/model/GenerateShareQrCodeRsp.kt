/*
 * Carries a QR key and its expiry, with a mutable, nullable failList.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

data class GenerateShareQrCodeRsp(
    val qrKey: String,
    val expireTime: Long,
    var failList: List<ShareFailedDevice>?
)
