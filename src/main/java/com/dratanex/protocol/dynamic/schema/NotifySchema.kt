/*
 * Holds the schema of one notification as immutable data, with no validation or logic of its own.
 */
package com.dratanex.protocol.dynamic.schema

/**
 * Only name and label are required; every other property defaults to null when omitted.
 */
data class NotifySchema(
    val name: String,
    val label: String,
    val reuseCommand: String? = null,
    val priority: String? = null,
    val thingModel: Boolean? = null,
    val fields: Map<String, FieldSchema>? = null,
    val note: String? = null,
    val thingEventIdentifier: String? = null,
    val responseDisposition: NotifyResponseDispositionSchema? = null,
    val thingPropertyProjections: List<ThingPropertyProjectionSchema>? = null
)
