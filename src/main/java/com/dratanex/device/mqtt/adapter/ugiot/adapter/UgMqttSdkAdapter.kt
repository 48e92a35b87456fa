package com.dratanex.device.mqtt.adapter.ugiot.adapter

import com.dratanex.device.mqtt.core.MqttStateEvent

/**
 * Only rc 0 succeeds; unlisted codes map to UNKNOWN while the raw value stays in the message, e.g.
 * rc -7 gives symbolicName=UNKNOWN, rawRc=-7.
 */
fun ugMqttAccessTokenUpdateResult(rc: Int): Result<Unit> {
    if (rc == 0) return Result.success(Unit)
    val symbolicName = when (rc) {
        -1 -> "EC_FAILED"
        -5000 -> "EC_NULL_POINTER"
        -5001 -> "EC_PARAM_NOT_ENOUGH"
        -5002 -> "EC_MEM_ALLOC_FAILED"
        -5003 -> "EC_NOT_INIT"
        else -> "UNKNOWN"
    }
    return Result.failure(
        IllegalStateException("operation=updateAccessToken, symbolicName=$symbolicName, rawRc=$rc")
    )
}

fun ugMqttStateEvent(type: Int, code: Int, detail: String?, detailBytes: ByteArray?): MqttStateEvent =
    MqttStateEvent(
        type,
        code,
        detail,
        detailBytes,
    )
