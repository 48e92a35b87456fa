package com.dratanex.device.mqtt.adapter.ugiot.adapter

/** The segments extracted from a relationship notification topic. */
data class UgMqttDeviceRelationTopic(
    /** The application name segment. */
    val appName: String,
    /** The account ID segment. */
    val dratanexId: String,
    /** The client ID segment from the topic. */
    val appClientId: String,
)
