/*
 * Identifies one MQTT device and maps its fields onto MqttMessageSource. Construction fails with
 * IllegalArgumentException when adapterKey, productKey, deviceName or sourceId is blank, but
 * sourceType may be null.
 */
package com.dratanex.device.mqtt

internal data class MqttDeviceIdentity(
    val adapterKey: String,
    val productKey: String,
    val deviceName: String,
    val sourceType: String?,
    val sourceId: String,
) : MqttMessageSource {

    init {
        require(adapterKey.isNotBlank()) { "adapterKey is required" }
        require(productKey.isNotBlank()) { "productKey is required" }
        require(deviceName.isNotBlank()) { "deviceName is required" }
        require(sourceId.isNotBlank()) { "sourceId is required" }
    }

    override val cloudType: String
        get() = adapterKey
    override val topic: String
        get() = sourceId
    override val extras: Map<String, String> = mapOf(
        "productKey" to productKey,
        "deviceName" to deviceName
    )
    override val identifier: String?
        get() = sourceType
    /**
     * Session lookup key: adapterKey "rtcx" with sourceId "p1/d1" gives "rtcx|p1/d1".
     */
    override val key: String
        get() = "$adapterKey|$sourceId"
}
