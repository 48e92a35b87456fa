/*
 * Builds and parses gateway sub-device login and logout topics of the form
 * /sys/{productKey}/{deviceName}/subdev/{action}, with _reply appended for reply topics. All four
 * builders go through one private formatter that rejects blank keys, while parseReplyTopic reads
 * back only the reply form.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

object UgMqttSubDeviceTopics {
    fun loginTopic(productKey: String, deviceName: String): String {
        return subDeviceTopic(productKey, deviceName, UgMqttSubDeviceTopicAction.LOGIN, reply = false)
    }

    fun loginReplyTopic(productKey: String, deviceName: String): String {
        return subDeviceTopic(productKey, deviceName, UgMqttSubDeviceTopicAction.LOGIN, reply = true)
    }

    fun logoutTopic(productKey: String, deviceName: String): String {
        return subDeviceTopic(productKey, deviceName, UgMqttSubDeviceTopicAction.LOGOUT, reply = false)
    }

    fun logoutReplyTopic(productKey: String, deviceName: String): String {
        return subDeviceTopic(productKey, deviceName, UgMqttSubDeviceTopicAction.LOGOUT, reply = true)
    }

    fun parseReplyTopic(topic: String?): UgMqttSubDeviceStatusReplyTopic? {
        if (topic.isNullOrBlank()) return null
        // A topic with a leading slash splits with an empty first part, and limit 6 keeps any
        // extra slashes inside the last part, which then fails the action match; for example
        // /sys/pk/dn/subdev/login_reply gives ["", sys, pk, dn, subdev, login_reply].
        val parts = topic.split("/", limit = 6)
        if (parts.size != 6 || parts[0].isNotEmpty()) return null
        if (parts[1] != "sys" || parts[4] != "subdev") return null
        val action = when (parts[5]) {
            "${UgMqttSubDeviceTopicAction.LOGIN}_reply" -> UgMqttSubDeviceTopicAction.LOGIN
            "${UgMqttSubDeviceTopicAction.LOGOUT}_reply" -> UgMqttSubDeviceTopicAction.LOGOUT
            else -> return null
        }
        // Blank key or name segments yield null rather than a topic with empty fields.
        val gatewayProductKey = parts[2].takeIf { it.isNotBlank() } ?: return null
        val gatewayDeviceName = parts[3].takeIf { it.isNotBlank() } ?: return null
        return UgMqttSubDeviceStatusReplyTopic(
            gatewayProductKey = gatewayProductKey,
            gatewayDeviceName = gatewayDeviceName,
            action = action,
        )
    }

    private fun subDeviceTopic(
        productKey: String,
        deviceName: String,
        action: String,
        reply: Boolean,
    ): String {
        // Blank inputs throw IllegalArgumentException instead of producing topics such as
        // /sys//dn/subdev/login.
        require(productKey.isNotBlank()) { "productKey is required" }
        require(deviceName.isNotBlank()) { "deviceName is required" }
        val topicAction = if (reply) "${action}_reply" else action
        return "/sys/$productKey/$deviceName/subdev/$topicAction"
    }
}
