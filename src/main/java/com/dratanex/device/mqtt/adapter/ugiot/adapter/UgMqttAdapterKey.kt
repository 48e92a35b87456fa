package com.dratanex.device.mqtt.adapter.ugiot.adapter

/**
 * Adapter key for the dratanex MQTT adapter.
 */
object UgMqttAdapterKey {

    const val DRATANEX = "dratanex"
}
