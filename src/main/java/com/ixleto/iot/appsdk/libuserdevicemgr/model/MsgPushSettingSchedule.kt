/*
 * One push schedule: a start, an end and a wk value, plus rpt and sta with defaults, serializable
 * with its parent setting.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

data class MsgPushSettingSchedule(
    var start: Int,
    var end: Int,
    var wk: Int,
    var rpt: Int = 2,
    var sta: Int = 1
) : Serializable {
    /**
     * Delegates with the same defaults as the primary constructor, rpt 2 and sta 1.
     */
    constructor(start: Int, end: Int, wk: Int) : this(start, end, wk, 2, 1)
}
