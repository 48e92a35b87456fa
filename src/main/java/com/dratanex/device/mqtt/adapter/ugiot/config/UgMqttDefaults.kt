/*
 * Fallback hosts and timings used when the host app supplies none.
 */
package com.dratanex.device.mqtt.adapter.ugiot.config

/** UG MQTT Auth/AIoT 网关默认 host。 */
object UgMqttDefaults {
    const val APP_API_BASE_URL = "https://app-api-test.example"
    const val IOT_API_BASE_URL = "https://iot-api-test.example"
    const val MQTT_SERVER_URI = "ssl://mqtt-test.example:31884"
    const val DEVICE_OPEN_API_TIMEOUT_MS: Long = 15_000L
    /**
     * Both values are milliseconds, so the margin is 300000 ms, five minutes.
     */
    const val ACCESS_TOKEN_REFRESH_MARGIN_MS: Long = 5 * 60 * 1_000L
}
