/*
 * Immutable data holder that binds an identifier to optional parameter mappings, request field
 * names, fixed JSON parameters and a workflow name.
 */
package com.dratanex.protocol.dynamic.schema

import com.google.gson.JsonElement

data class ThingServiceBindingSchema(
    val identifier: String,
    val parameterMappings: Map<String, String>? = null,
    val requestFields: List<String>? = null,
    val fixedParameters: Map<String, JsonElement>? = null,
    val workflow: String? = null,
)
