/*
 * Holds one thing-model entry as an immutable value; every field is nullable, and the JSON-named
 * fields stay as plain strings.
 */
package com.dratanex.device.mqtt.adapter.ugiot.openapi

data class UgAiotThingModelItem(
    val identifier: String?,
    val name: String?,
    val desc: String?,
    val required: Boolean?,
    val dataTypeJson: String?,
    val inputDataJson: String?,
    val outputDataJson: String?,
    val method: String?
)
