package com.dratanex.protocol.dynamic.schema

/** Event-scoped thing-model mapping to a concrete notification. */
data class SchemaThingEventBinding(
    val thingEventIdentifier: String,
    val notifyKey: String,
    val notifyByte: Byte,
    val notify: NotifySchema
)
