/*
 * Describes a device thing model: its schema, profile, and lists of properties, services and
 * events, any of which may be null.
 */
package com.dratanex.device.mqtt.adapter.ugiot.openapi

data class UgAiotThingModel(
    val schema: String?,
    val profile: UgAiotThingModelProfile?,
    val properties: List<UgAiotThingModelItem>?,
    val services: List<UgAiotThingModelItem>?,
    val events: List<UgAiotThingModelItem>?,
)
