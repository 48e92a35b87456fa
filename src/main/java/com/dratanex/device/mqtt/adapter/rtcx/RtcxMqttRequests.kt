/*
 * Builds MqttSendRequest values for device operations. Each public method picks a type from
 * RtcxMqttRequestType and delegates to deviceRequest. deviceRequest fixes the adapter key and
 * source type, and attaches the product key and device name as extras. Only setProperties and
 * callService carry a payload, and only callService carries an identifier; the other methods leave
 * both null.
 */
package com.dratanex.device.mqtt.adapter.rtcx

import com.dratanex.device.mqtt.core.MqttSendRequest

object RtcxMqttRequests {

    fun deviceSubscribe(productKey: String, deviceName: String): MqttSendRequest {
        return deviceRequest(
            productKey = productKey,
            deviceName = deviceName,
            type = RtcxMqttRequestType.DEVICE_SUBSCRIBE,
        )
    }

    fun deviceUnsubscribe(productKey: String, deviceName: String): MqttSendRequest {
        return deviceRequest(
            productKey = productKey,
            deviceName = deviceName,
            type = RtcxMqttRequestType.DEVICE_UNSUBSCRIBE,
        )
    }

    fun getProperties(productKey: String, deviceName: String): MqttSendRequest {
        return deviceRequest(
            productKey = productKey,
            deviceName = deviceName,
            type = RtcxMqttRequestType.GET_PROPERTIES,
        )
    }

    /**
     * propertiesJson becomes the payload as given; nothing here parses or checks it as JSON.
     */
    fun setProperties(productKey: String, deviceName: String, propertiesJson: String): MqttSendRequest {
        return deviceRequest(
            productKey = productKey,
            deviceName = deviceName,
            type = RtcxMqttRequestType.SET_PROPERTIES,
            payload = propertiesJson,
        )
    }

    fun getStatus(productKey: String, deviceName: String): MqttSendRequest {
        return deviceRequest(
            productKey = productKey,
            deviceName = deviceName,
            type = RtcxMqttRequestType.GET_STATUS,
        )
    }

    /**
     * The identifier goes in its own field, so the payload holds only paramsJson, passed as given.
     */
    fun callService(
        productKey: String,
        deviceName: String,
        identifier: String,
        paramsJson: String,
    ): MqttSendRequest {
        return deviceRequest(
            productKey = productKey,
            deviceName = deviceName,
            type = RtcxMqttRequestType.CALL_SERVICE,
            payload = paramsJson,
            identifier = identifier,
        )
    }

    /**
     * The null defaults let the read and subscribe methods omit a payload and an identifier.
     */
    private fun deviceRequest(
        productKey: String,
        deviceName: String,
        type: String,
        payload: String? = null,
        identifier: String? = null,
    ): MqttSendRequest {
        return MqttSendRequest(
            adapterKey = RtcxMqttAdapterKey.RTCX,
            type = type,
            sourceType = RtcxMqttSourceType.DEVICE,
            payload = payload,
            identifier = identifier,
            extras = deviceExtra(
                productKey = productKey,
                deviceName = deviceName,
            ),
        )
    }

    /**
     * Each request gets a fresh two-entry read-only map keyed by the RtcxMqttExtraKey constants.
     */
    private fun deviceExtra(
        productKey: String,
        deviceName: String,
    ): Map<String, String> {
        return mapOf(
            RtcxMqttExtraKey.PRODUCT_KEY to productKey,
            RtcxMqttExtraKey.DEVICE_NAME to deviceName,
        )
    }
}
