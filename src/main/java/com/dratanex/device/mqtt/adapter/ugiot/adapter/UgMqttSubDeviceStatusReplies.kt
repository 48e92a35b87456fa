/*
 * Turns a JSON reply payload into a UgMqttSubDeviceStatusReply using fastjson. parse reads the
 * top-level fields, then hands the optional data object's successList and failureList to two
 * private extension functions. Both functions drop entries that are not objects or lack a
 * non-blank productKey or deviceName.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

object UgMqttSubDeviceStatusReplies {
    /**
     * A missing id becomes an empty string, and a missing code reads as 0 through getIntValue.
     */
    fun parse(payload: String): UgMqttSubDeviceStatusReply {
        val root = JSON.parseObject(payload)
        // When data is absent, the safe calls pass null to the converters, which then return empty
        // lists.
        val data = root.getJSONObject("data")
        return UgMqttSubDeviceStatusReply(
            id = root.getString("id").orEmpty(),
            code = root.getIntValue("code"),
            message = root.getString("message"),
            data = UgMqttSubDeviceStatusReplyData(
                successList = data?.getJSONArray("successList").toSubDeviceList(),
                failureList = data?.getJSONArray("failureList").toSubDeviceFailureList()
            )
        )
    }

    private fun JSONArray?.toSubDeviceList(): List<UgMqttSubDevice> {
        if (this == null || isEmpty()) return emptyList()
        return mapNotNull { item ->
            val obj = item as? JSONObject ?: return@mapNotNull null
            // Blank keys drop the entry, so [{"productKey":" ","deviceName":"d1"}] yields an empty
            // list.
            val productKey = obj.getString("productKey")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val deviceName = obj.getString("deviceName")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            UgMqttSubDevice(productKey = productKey, deviceName = deviceName)
        }
    }

    private fun JSONArray?.toSubDeviceFailureList(): List<UgMqttSubDeviceFailure> {
        if (this == null || isEmpty()) return emptyList()
        return mapNotNull { item ->
            val obj = item as? JSONObject ?: return@mapNotNull null
            val productKey = obj.getString("productKey")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val deviceName = obj.getString("deviceName")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            UgMqttSubDeviceFailure(
                productKey = productKey,
                deviceName = deviceName,
                code = obj.getIntValue("code"),
                message = obj.getString("message")
            )
        }
    }
}
