package com.dratanex.care.domain.enum_

enum class RTCXDeviceStatus {
    UNACTIVATED, ONLINE, SLEEP, OFFLINE, DISABLED;

    /**
     * SLEEP and DISABLED count as neither online nor offline.
     */
    val isOffline get() = this == OFFLINE
    val isOnline get() = this == ONLINE

    /**
     * The codes are not ordinals: DISABLED is 8, although its ordinal is 4.
     */
    fun toInt() = when (this) {
        ONLINE -> 1
        SLEEP -> 2
        OFFLINE -> 3
        UNACTIVATED -> 0
        DISABLED -> 8
    }

    fun toText() = when (this) {
        UNACTIVATED -> "未激活"
        ONLINE -> "在线"
        SLEEP -> "休眠"
        OFFLINE -> "离线"
        DISABLED -> "禁用"
    }

    companion object {
        /** The status of its toInt value; null for a value no status has. */
        fun fromInt(value: Int): RTCXDeviceStatus? = entries.firstOrNull { it.toInt() == value }
    }
}
