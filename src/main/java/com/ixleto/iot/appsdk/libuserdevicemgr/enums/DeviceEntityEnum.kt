package com.ixleto.iot.appsdk.libuserdevicemgr.enums

/** Device attributes kept as entities on the server: id, and whether the app may write it. */
enum class DeviceEntityEnum(val id: Int, val writable: Boolean) {
    MSG_PUSH_SETTING(1, true),
    PTZ_PRESET_LIST(2, true)
}
