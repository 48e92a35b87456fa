/*
 * Carries one request's outcome: target, request id, code, and the reply as text and raw bytes.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

/** UGIoT 请求结果。 */
data class UgMqttRequestResult(
    val target: UgMqttDeviceTarget?,
    val requestId: Int,
    val code: Int,
    val replyPayload: String?,
    val replyPayloadBytes: ByteArray?,
) {
    /**
     * Bytes are compared by content, not by array identity; two null byte arrays count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UgMqttRequestResult
        if (requestId != other.requestId) return false
        if (code != other.code) return false
        if (target != other.target) return false
        if (replyPayload != other.replyPayload) return false
        if (!replyPayloadBytes.contentEquals(other.replyPayloadBytes)) return false
        return true
    }

    /**
     * Uses contentHashCode on the bytes so equal results hash alike.
     */
    override fun hashCode(): Int {
        var result = requestId
        result = 31 * result + code
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + (replyPayload?.hashCode() ?: 0)
        result = 31 * result + (replyPayloadBytes?.contentHashCode() ?: 0)
        return result
    }

    /**
     * Prints the byte contents instead of the array reference.
     */
    override fun toString(): String =
        "UgMqttRequestResult(target=$target, requestId=$requestId, code=$code, " +
            "replyPayload=$replyPayload, replyPayloadBytes=${replyPayloadBytes.contentToString()})"
}
