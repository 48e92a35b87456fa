/*
 * Serializable group record; equals, hashCode and copy use only groupId and name, never the body
 * fields.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

import java.io.Serializable

/**
 * @desc :摄像机分组信息
 */

data class GroupInfo(
    val groupId: Long,
    var name: String,
) : Serializable {
    var deviceCount: Int = 0
    var isExpand: Boolean? = false
    var deviceList: List<DeviceInfo>? = null
}
