package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * A subscription acknowledgement.
 */
data class UgMqttDeviceSubscribeResult(
    /** The request identifier of the acknowledgement. */
    val requestId: Int,
    /** The observed acknowledgement operation. */
    val operation: Int,
    /** The selected target, or null when none is given. */
    val target: UgMqttDeviceTarget?,
    /** The bitmask of event or property categories. */
    val subscribeFlags: Int,
    /** The acknowledgement code. */
    val code: Int,
    /** The acknowledgement detail string, when present. */
    val detail: String?,
    /** The raw detail bytes, when present. */
    val detailBytes: ByteArray?,
) {
    // Arrays are compared by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UgMqttDeviceSubscribeResult
        if (requestId != other.requestId) return false
        if (operation != other.operation) return false
        if (subscribeFlags != other.subscribeFlags) return false
        if (code != other.code) return false
        if (target != other.target) return false
        if (detail != other.detail) return false
        // The nullable contentEquals treats two null arrays as equal and compares non-null arrays
        // byte by byte.
        if (!detailBytes.contentEquals(other.detailBytes)) return false
        return true
    }

    /**
     * Must stay consistent with equals: the array is hashed by content, so results with equal
     * bytes hash alike; null fields contribute 0.
     */
    override fun hashCode(): Int {
        var result = requestId
        result = 31 * result + operation
        result = 31 * result + subscribeFlags
        result = 31 * result + code
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + (detail?.hashCode() ?: 0)
        result = 31 * result + (detailBytes?.contentHashCode() ?: 0)
        return result
    }
}
