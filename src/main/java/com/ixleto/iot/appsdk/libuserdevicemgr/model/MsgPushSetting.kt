/*
 * Serializable push settings holding a list of schedules plus two integer fields, sta and img.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class MsgPushSetting(
    var sch: List<MsgPushSettingSchedule> = listOf(),
    var sta: Int = 1,
    var img: Int = 0
) : Serializable {
    /**
     * Declared in the body rather than the constructor, so equals, hashCode, copy and toString
     * ignore it.
     */
    var interval: Int = 0
}
