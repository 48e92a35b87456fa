package com.dratanex.protocol.dynamic.schema

import com.google.gson.JsonElement

/** Service-scoped thing-model mapping to a concrete command. */
data class SchemaThingServiceBinding(
    val thingServiceIdentifier: String,
    val commandKey: String,
    val commandByte: Byte,
    val command: CommandSchema,
    val parameterMappings: Map<String, String>,
    val requestFields: Set<String>?,
    val fixedParameters: Map<String, JsonElement>,
    val workflowName: String?
)
