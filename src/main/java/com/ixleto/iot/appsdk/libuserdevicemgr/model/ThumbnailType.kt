/*
 * Three thumbnail kinds; ThumbnailInfo starts each instance at LIVE.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 缩略图类型
 * 直播、事件、截图
 */
enum class ThumbnailType {
    LIVE, EVENT, SCREENSHOT
}
