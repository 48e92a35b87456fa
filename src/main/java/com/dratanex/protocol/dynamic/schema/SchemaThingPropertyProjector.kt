/*
 * Maps decoded command or notification fields to thing-model property values. Explicit projections
 * take precedence; otherwise the whole data map passes through or is dropped, depending on the
 * schema's thingModel flag and, for commands, the request mode.
 */
package com.dratanex.protocol.dynamic.schema

/** Projects a response field or TLV components into a thing-model property value. */
internal object SchemaThingPropertyProjector {

    private const val VALUE = "value"

    private fun project(
        projections: List<ThingPropertyProjectionSchema>,
        data: Map<String, Any?>
    ): Map<String, Any?> = buildMap {
        projections.forEach { projection ->
            val sourceField = projection.sourceField
            if (sourceField != null) {
                // A missing or null source field leaves the property out, and a present value is
                // copied as is, without unwrapping.
                data[sourceField]?.let { put(projection.identifier, it) }
                return@forEach
            }
            // Member pairs map a component name to a field; for example, members x to lat with
            // data lat={value:5} gives {value:{x:5}}.
            val value = projection.members
                ?.mapNotNull { (component, field) ->
                    data[field]?.let { component to unwrapValueEnvelope(it) }
                }
                ?.toMap()
                .orEmpty()
            if (value.isNotEmpty()) {
                put(projection.identifier, mapOf(VALUE to value))
            }
        }
    }

    private fun unwrapValueEnvelope(value: Any?): Any? =
        if (value is Map<*, *> && value.containsKey(VALUE)) value[VALUE] else value

    fun projectCommand(command: CommandSchema, data: Map<String, Any?>): Map<String, Any?> {
        val projections = command.thingPropertyProjections.orEmpty()
        if (projections.isNotEmpty()) return project(projections, data)
        // A null thingModel counts as enabled, so only an explicit false drops the data.
        return if (command.thingModel == false ||
            !SchemaRequestModes.isPropertyQuery(command.requestMode)
        ) {
            emptyMap()
        } else {
            data
        }
    }

    fun projectNotify(notify: NotifySchema, data: Map<String, Any?>): Map<String, Any?> {
        val projections = notify.thingPropertyProjections.orEmpty()
        if (projections.isNotEmpty()) return project(projections, data)
        return if (notify.thingModel == false) emptyMap() else data
    }
}
