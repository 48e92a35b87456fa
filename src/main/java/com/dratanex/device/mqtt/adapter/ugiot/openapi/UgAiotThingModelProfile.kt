/*
 * Pairs a product key and a version as a value; either may be null.
 */
package com.dratanex.device.mqtt.adapter.ugiot.openapi

data class UgAiotThingModelProfile(
    val productKey: String?,
    val version: String?
)
