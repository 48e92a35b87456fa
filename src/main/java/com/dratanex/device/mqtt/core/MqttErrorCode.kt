/*
 * Defines integer codes for MQTT results, where zero means success and each negative value names a
 * specific failure.
 */
package com.dratanex.device.mqtt.core

/**
 * MQTT error codes.
 */
object MqttErrorCode {
    const val SUCCESS: Int = 0
    const val FAILED: Int = -1
    const val NULL_POINTER: Int = -5000
    const val PARSE_JSON_FAILED: Int = -5100
    const val NOT_INIT: Int = -5012
    const val MSG_TOO_LONG: Int = -5013
    const val PARAM_NOT_ENOUGH: Int = -5016
    const val MEM_ALLOC_FAILED: Int = -5017
    const val SEND_MESSAGE_FAILED: Int = -5205
    const val WAIT_RESPONSE_TIMEOUT: Int = -5206
    const val STATUS_NOT_READY: Int = -5208
    const val MQTT_DISCONNECTED: Int = -5210
    const val MQTT_QUEUE_FULL: Int = -5211
    const val UNSUPPORTED_CHANNEL_TYPE: Int = -5220
    const val UNSUPPORTED_REQUEST_TYPE: Int = -5221
    /**
     * Separate from SUCCESS, so a success check must compare against whichever of the two codes
     * that result uses.
     */
    const val RESULT_SUCCESS: Int = 200
}
