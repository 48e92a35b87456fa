/*
 * Maps each platform to the key string passed to getAppInfo.
 */
package com.dratanex.care.repo.remote

enum class RTCXIdKeyPlatform(val platform: String) {
    RTCX("rtcx")
}
