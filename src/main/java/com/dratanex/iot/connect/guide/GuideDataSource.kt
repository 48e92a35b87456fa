/*
 * Enumerates guide data origins: remote dynamic, local static, or none.
 */
package com.dratanex.iot.connect.guide

enum class GuideDataSource {
    REMOTE_DYNAMIC,
    LOCAL_STATIC,
    NONE,
}
