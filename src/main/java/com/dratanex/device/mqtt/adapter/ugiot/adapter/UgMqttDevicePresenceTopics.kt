/*
 * Builds and parses the single-device presence notify topic. For non-blank keys that contain no
 * slash, parseNotifyTopic returns the target that notifyTopic was built from.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * 设备在线状态专用 topic。
 *
 * 本工具只负责按约定格式拼装和解析。
 */
internal object UgMqttDevicePresenceTopics {
    private const val STATUS = "status"
    private const val PRESENCE = "presence"
    private const val NOTIFY = "notify"

    /** 单设备在线状态通知 topic：`/sys/{productKey}/{deviceName}/status/presence/notify`。 */
    fun notifyTopic(productKey: String, deviceName: String): String {
        require(productKey.isNotBlank()) { "productKey is required" }
        require(deviceName.isNotBlank()) { "deviceName is required" }
        return "/sys/$productKey/$deviceName/$STATUS/$PRESENCE/$NOTIFY"
    }

    /** 从在线状态通知 topic 解析目标设备；不匹配返回 null。 */
    fun parseNotifyTopic(topic: String?): UgMqttDeviceTarget? {
        if (topic.isNullOrBlank()) return null
        val parts = topic.split("/")
        // The leading slash makes parts[0] empty, so /sys/pk1/dev1/status/presence/notify splits
        // into exactly 7 parts: "", sys, pk1, dev1, status, presence, notify. A trailing slash
        // adds an eighth part and the match fails.
        if (parts.size != 7) return null
        if (parts[0].isNotEmpty() || parts[1] != "sys" || parts[4] != STATUS || parts[5] != PRESENCE || parts[6] != NOTIFY) {
            return null
        }
        // A blank segment, such as in /sys/ /dev1/status/presence/notify, is rejected, in line
        // with the require checks in notifyTopic.
        val productKey = parts[2].takeIf { it.isNotBlank() } ?: return null
        val deviceName = parts[3].takeIf { it.isNotBlank() } ?: return null
        return UgMqttDeviceTarget(productKey = productKey, deviceName = deviceName)
    }
}
