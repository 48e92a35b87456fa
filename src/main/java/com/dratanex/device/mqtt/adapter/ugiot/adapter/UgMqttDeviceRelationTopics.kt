package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * Centralizes `/sys/{appName}/{dratanexId}/{appClientId}/notify` construction and parsing.
 */
object UgMqttDeviceRelationTopics {
    private const val SYSTEM = "sys"
    private const val NOTIFY = "notify"

    /**
     * Builds a notification topic. Blank segments are rejected.
     */
    fun notifyTopic(
        appName: String,
        dratanexId: String,
        appClientId: String,
    ): String {
        require(appName.isNotBlank()) { "appName is required" }
        require(dratanexId.isNotBlank()) { "dratanexId is required" }
        require(appClientId.isNotBlank()) { "appClientId is required" }
        return "/$SYSTEM/$appName/$dratanexId/$appClientId/$NOTIFY"
    }

    /**
     * Parses a notification topic, returning null when it does not match the expected shape.
     */
    fun parseNotifyTopic(topic: String?): UgMqttDeviceRelationTopic? {
        if (topic.isNullOrBlank()) {
            return null
        }
        // With limit 6, "/sys/app/u1/c1/notify" splits into "", "sys", "app", "u1", "c1",
        // "notify"; any extra segments stay in the last part, so "notify/x" fails the NOTIFY
        // check.
        val parts = topic.split("/", limit = 6)
        // An empty first part means the topic must start with a slash.
        if (parts.size != 6 || parts[0].isNotEmpty() || parts[1] != SYSTEM || parts[5] != NOTIFY) {
            return null
        }
        val appName = parts[2].takeIf { it.isNotBlank() } ?: return null
        val dratanexId = parts[3].takeIf { it.isNotBlank() } ?: return null
        val appClientId = parts[4].takeIf { it.isNotBlank() } ?: return null
        return UgMqttDeviceRelationTopic(appName, dratanexId, appClientId)
    }
}
