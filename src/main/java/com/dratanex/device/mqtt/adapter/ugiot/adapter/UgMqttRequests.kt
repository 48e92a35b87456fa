/*
 * Builds `MqttSendRequest` values for a single device and for a gateway's sub-devices. The
 * requests cover service calls, property sets, device subscribe and unsubscribe, and sub-device
 * login and logout. Each overload that takes a `UgMqttDeviceTarget` or gateway only unpacks its
 * `productKey` and `deviceName` and forwards to the string-based overload, so both entry points
 * yield identical requests. Every request gets `sourceId` "productKey/deviceName" and an extras
 * map with those two keys. Sub-device login and logout share one private builder that validates
 * the device list, serializes a fastjson payload and publishes to a gateway topic.
 */
package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dratanex.device.mqtt.core.MqttSendRequest

import java.util.UUID

/**
 * Holds only constants and keeps no mutable state, so each call returns a freshly built request
 * and no call order is required.
 */
object UgMqttRequests {
    /**
     * Applied only by `callService` and `setProperty`; subscribe, unsubscribe and sub-device
     * requests set no timeout at all.
     */
    private const val DEFAULT_DEVICE_TIMEOUT_MS = 8_000
    /**
     * Enforced in `subDeviceStatusRequest`, whose error message repeats the number 50 as literal
     * text, so a change here must be mirrored there.
     */
    private const val MAX_SUB_DEVICE_COUNT = 50
    /**
     * Default payload version for sub-device login and logout; passing a blank version drops the
     * field from the JSON instead of sending it empty.
     */
    private const val SUB_DEVICE_PROTOCOL_VERSION = "1.0"

    /**
     * Convenience form that unpacks the target and delegates, so any change to defaults must be
     * made in both overloads to stay consistent.
     */
    fun callService(
        target: UgMqttDeviceTarget,
        identifier: String,
        paramsJson: String,
        timeoutMs: Int = DEFAULT_DEVICE_TIMEOUT_MS,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return callService(
            productKey = target.productKey,
            deviceName = target.deviceName,
            identifier = identifier,
            paramsJson = paramsJson,
            timeoutMs = timeoutMs,
            channelType = channelType,
            adapterKey = adapterKey,
        )
    }

    /**
     * The only builder that sets `identifier`; `paramsJson` is passed through as the payload
     * without being parsed or checked, so malformed JSON reaches the request unchanged.
     */
    fun callService(
        productKey: String,
        deviceName: String,
        identifier: String,
        paramsJson: String,
        timeoutMs: Int = DEFAULT_DEVICE_TIMEOUT_MS,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return MqttSendRequest(
            adapterKey = adapterKey,
            type = "dratanex.service.call",
            sourceType = "dratanex.device",
            sourceId = buildDeviceSourceId(productKey, deviceName),
            payload = paramsJson,
            identifier = identifier,
            timeoutMs = timeoutMs,
            channelType = channelType,
            extras = buildDeviceExtras(productKey, deviceName),
        )
    }

    fun setProperty(
        target: UgMqttDeviceTarget,
        paramsJson: String,
        timeoutMs: Int = DEFAULT_DEVICE_TIMEOUT_MS,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return setProperty(
            productKey = target.productKey,
            deviceName = target.deviceName,
            paramsJson = paramsJson,
            timeoutMs = timeoutMs,
            channelType = channelType,
            adapterKey = adapterKey,
        )
    }

    /**
     * Same shape as `callService` but with no `identifier`; the receiver tells the two apart only
     * by the `type` string.
     */
    fun setProperty(
        productKey: String,
        deviceName: String,
        paramsJson: String,
        timeoutMs: Int = DEFAULT_DEVICE_TIMEOUT_MS,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return MqttSendRequest(
            adapterKey = adapterKey,
            type = "dratanex.property.set",
            sourceType = "dratanex.device",
            sourceId = buildDeviceSourceId(productKey, deviceName),
            payload = paramsJson,
            timeoutMs = timeoutMs,
            channelType = channelType,
            extras = buildDeviceExtras(productKey, deviceName),
        )
    }

    /**
     * `flags` defaults to 7 and is copied unchanged into the request; its meaning is decided by
     * whatever consumes `MqttSendRequest`.
     */
    fun deviceSubscribe(
        target: UgMqttDeviceTarget,
        flags: Int = 7,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return deviceSubscribe(
            productKey = target.productKey,
            deviceName = target.deviceName,
            flags = flags,
            channelType = channelType,
            adapterKey = adapterKey,
        )
    }

    fun deviceUnsubscribe(
        target: UgMqttDeviceTarget,
        flags: Int = 7,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return deviceUnsubscribe(
            productKey = target.productKey,
            deviceName = target.deviceName,
            flags = flags,
            channelType = channelType,
            adapterKey = adapterKey,
        )
    }

    /**
     * The default `id` is evaluated on each call, so two calls without an explicit id get
     * different ids; that id is then forwarded, not regenerated, by the string overload.
     */
    fun subDeviceLogin(
        gateway: UgMqttDeviceTarget,
        subDevices: List<UgMqttSubDevice>,
        id: String = generateMessageId(),
        version: String = SUB_DEVICE_PROTOCOL_VERSION,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return subDeviceLogin(
            gatewayProductKey = gateway.productKey,
            gatewayDeviceName = gateway.deviceName,
            subDevices = subDevices,
            id = id,
            version = version,
            channelType = channelType,
            adapterKey = adapterKey,
        )
    }

    fun subDeviceLogout(
        gateway: UgMqttDeviceTarget,
        subDevices: List<UgMqttSubDevice>,
        id: String = generateMessageId(),
        version: String = SUB_DEVICE_PROTOCOL_VERSION,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return subDeviceLogout(
            gatewayProductKey = gateway.productKey,
            gatewayDeviceName = gateway.deviceName,
            subDevices = subDevices,
            id = id,
            version = version,
            channelType = channelType,
            adapterKey = adapterKey,
        )
    }

    /**
     * Selects the login topic from the gateway's own keys and tags the request with action
     * "login"; all validation and payload building happen in `subDeviceStatusRequest`.
     */
    fun subDeviceLogin(
        gatewayProductKey: String,
        gatewayDeviceName: String,
        subDevices: List<UgMqttSubDevice>,
        id: String = generateMessageId(),
        version: String = SUB_DEVICE_PROTOCOL_VERSION,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return subDeviceStatusRequest(
            gatewayProductKey = gatewayProductKey,
            gatewayDeviceName = gatewayDeviceName,
            subDevices = subDevices,
            id = id,
            version = version,
            action = "login",
            topic = UgMqttSubDeviceTopics.loginTopic(gatewayProductKey, gatewayDeviceName),
            channelType = channelType,
            adapterKey = adapterKey,
        )
    }

    /**
     * Mirror of login that differs only in the logout topic and the action "logout".
     */
    fun subDeviceLogout(
        gatewayProductKey: String,
        gatewayDeviceName: String,
        subDevices: List<UgMqttSubDevice>,
        id: String = generateMessageId(),
        version: String = SUB_DEVICE_PROTOCOL_VERSION,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return subDeviceStatusRequest(
            gatewayProductKey = gatewayProductKey,
            gatewayDeviceName = gatewayDeviceName,
            subDevices = subDevices,
            id = id,
            version = version,
            action = "logout",
            topic = UgMqttSubDeviceTopics.logoutTopic(gatewayProductKey, gatewayDeviceName),
            channelType = channelType,
            adapterKey = adapterKey,
        )
    }

    /**
     * A random UUID such as 8-4-4-4-12 hex groups (36 chars) loses its 4 hyphens, giving 32 hex
     * characters.
     */
    fun generateMessageId(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * Joins the values as given with no escaping, e.g. "pk1" and "dev1" give "pk1/dev1".
     */
    private fun buildDeviceSourceId(productKey: String, deviceName: String): String {
        return "$productKey/$deviceName"
    }

    /**
     * Subscribe and unsubscribe requests carry no payload or timeout, only `flags` plus the device
     * identity.
     */
    fun deviceSubscribe(
        productKey: String,
        deviceName: String,
        flags: Int = 7,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return MqttSendRequest(
            adapterKey = adapterKey,
            type = "dratanex.device.subscribe",
            sourceType = "dratanex.device",
            sourceId = buildDeviceSourceId(productKey, deviceName),
            flags = flags,
            channelType = channelType,
            extras = buildDeviceExtras(productKey, deviceName),
        )
    }

    fun deviceUnsubscribe(
        productKey: String,
        deviceName: String,
        flags: Int = 7,
        channelType: String = "dratanex.rtc",
        adapterKey: String = "dratanex",
    ): MqttSendRequest {
        return MqttSendRequest(
            adapterKey = adapterKey,
            type = "dratanex.device.unsubscribe",
            sourceType = "dratanex.device",
            sourceId = buildDeviceSourceId(productKey, deviceName),
            flags = flags,
            channelType = channelType,
            extras = buildDeviceExtras(productKey, deviceName),
        )
    }

    /**
     * Shared by sub-device login and logout; the caller picks the action string and the matching
     * topic.
     */
    private fun subDeviceStatusRequest(
        gatewayProductKey: String,
        gatewayDeviceName: String,
        subDevices: List<UgMqttSubDevice>,
        id: String,
        version: String,
        action: String,
        topic: String,
        channelType: String,
        adapterKey: String,
    ): MqttSendRequest {
        // Each `require` throws `IllegalArgumentException` before any request is built, so an
        // invalid call produces nothing partial.
        require(id.isNotBlank()) { "id is required" }
        require(subDevices.isNotEmpty()) { "subDevices is required" }
        // A list of exactly 50 passes, while 51 fails.
        require(subDevices.size <= MAX_SUB_DEVICE_COUNT) { "subDevices size must be <= 50" }
        // Devices are checked in list order, and the first blank `productKey` or `deviceName`
        // stops the call with its message.
        subDevices.forEach { device ->
            require(device.productKey.isNotBlank()) { "subDevice productKey is required" }
            require(device.deviceName.isNotBlank()) { "subDevice deviceName is required" }
        }
        // Unlike the device builders, this uses the generic type "mqtt.topic.publish" with an
        // explicit topic. `sourceId` and the base extras describe the gateway, not the
        // sub-devices. Adding pairs to the map yields a new map with `subDeviceAction` and
        // `messageId`, so `messageId` always equals the payload's "id".
        return MqttSendRequest(
            adapterKey = adapterKey,
            type = "mqtt.topic.publish",
            topic = topic,
            sourceType = "dratanex.device",
            sourceId = buildDeviceSourceId(gatewayProductKey, gatewayDeviceName),
            payload = buildSubDeviceStatusPayload(id, version, subDevices),
            channelType = channelType,
            extras = buildDeviceExtras(gatewayProductKey, gatewayDeviceName) + ("subDeviceAction" to action) + ("messageId" to id),
        )
    }

    private fun buildSubDeviceStatusPayload(
        id: String,
        version: String,
        subDevices: List<UgMqttSubDevice>,
    ): String {
        // Builds params.subDevices as an array of {productKey, deviceName} objects in the same
        // order as the input list; other sub-device fields are not sent.
        val params = JSONObject().apply {
            put("subDevices", JSONArray().apply {
                subDevices.forEach { device ->
                    add(JSONObject().apply {
                        put("productKey", device.productKey)
                        put("deviceName", device.deviceName)
                    })
                }
            })
        }
        // For id "abc", version "1.0" and one device pk/dn, the result holds id "abc", version
        // "1.0" and params {"subDevices":[{"productKey":"pk","deviceName":"dn"}]}.
        return JSONObject().apply {
            put("id", id)
            // A blank version omits the key entirely, so the receiver sees no "version" field
            // rather than an empty one.
            if (version.isNotBlank()) {
                put("version", version)
            }
            put("params", params)
        }.toJSONString()
    }

    /**
     * The identity keys are attached to every request here; the sub-device builder appends its own
     * extra entries on top.
     */
    private fun buildDeviceExtras(productKey: String, deviceName: String): Map<String, String> {
        return mapOf(
            "productKey" to productKey,
            "deviceName" to deviceName,
        )
    }
}
