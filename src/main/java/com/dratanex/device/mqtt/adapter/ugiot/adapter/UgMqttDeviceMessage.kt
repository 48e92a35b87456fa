/*
 * Holds one device business message inside the adapter, together with its target, type, topic and
 * both text and byte payloads.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * UGIOT 设备业务 MQTT 消息。
 *
 * 说明：
 * - 该模型只承载 UGIOT adapter 内部的设备业务消息。
 */
internal data class UgMqttDeviceMessage(
    val target: UgMqttDeviceTarget?,
    val messageType: Int,
    val identifier: String?,
    val topic: String?,
    val payload: String?,
    val payloadBytes: ByteArray?,
) {
    /**
     * Data classes compare array properties by reference, so equality is written out to compare
     * payloadBytes by content. Two messages with equal fields and null payloadBytes on both sides
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UgMqttDeviceMessage
        if (messageType != other.messageType) return false
        if (target != other.target) return false
        if (identifier != other.identifier) return false
        if (topic != other.topic) return false
        if (payload != other.payload) return false
        if (!payloadBytes.contentEquals(other.payloadBytes)) return false
        return true
    }

    /**
     * Mirrors equals: the array adds its content hash, so equal messages give equal hashes. Each
     * null field adds 0.
     */
    override fun hashCode(): Int {
        var result = messageType
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + (identifier?.hashCode() ?: 0)
        result = 31 * result + (topic?.hashCode() ?: 0)
        result = 31 * result + (payload?.hashCode() ?: 0)
        result = 31 * result + (payloadBytes?.contentHashCode() ?: 0)
        return result
    }
}
