package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 设备播放时间限制
 *
 * @property liveDuration 直播时长
 * @property cloudPlaybackDuration 云存储播放时长
 * @property sdPlaybackDuration  sd卡播放时长
 */
data class DevicePlayDurationLimit(
    val payLiveDuration: Int?=1200,
    val liveDuration: Int=300,
    val cloudPlaybackDuration: Int?=300,
    val sdPlaybackDuration: Int?=300,
    val paySdPlaybackDuration:Int?=1200,
)
