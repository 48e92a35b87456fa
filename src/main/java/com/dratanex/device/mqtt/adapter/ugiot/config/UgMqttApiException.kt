package com.dratanex.device.mqtt.adapter.ugiot.config

/** 业务错误，携带 [code] 与 [message]。 */
class UgMqttApiException(val code: Int, override val message: String) : Exception(message)
