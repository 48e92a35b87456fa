package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 缩略图信息
 * @property iotId 设备iot id，可能为空
 */
data class ThumbnailInfo (
    /**
     * 设备名
     */
    val deviceName: String,
    /**
     * 有效期
     */
    val expiredTime: Long,
    /**
     * 下载url
     */
    val downloadUrl: String
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var iotId: String? = null

    /**
     * 类型
     */
    var type: ThumbnailType? = ThumbnailType.LIVE
}
