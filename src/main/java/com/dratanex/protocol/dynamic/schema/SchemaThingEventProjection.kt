/*
 * Pairs a thing-event identifier with output data already reduced to plain values.
 */
package com.dratanex.protocol.dynamic.schema

data class SchemaThingEventProjection(
    val identifier: String,
    val outputData: Map<String, Any?>
)
