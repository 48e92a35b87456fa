/*
 * Converts a notification's decoded field map into a thing event, reducing each value to its plain
 * form; a notification without a non-blank event identifier yields no event.
 */
package com.dratanex.protocol.dynamic.schema

import com.dratanex.protocol.dynamic.FieldValue

/** Projects internal protocol output to the public event-data contract. */
internal object SchemaThingEventProjector {

    private const val VALUE = "value"

    private val STANDARD_FIELD_VALUE_ENVELOPE_KEYS = setOf(
        "value", "display", "label", "unit", "type", "tlvType",
        "enumName", "bitmapFlags", "components"
    )

    /**
     * Keys must match the set exactly, so a map with one extra or missing key is passed through
     * unchanged.
     */
    private fun isStandardFieldValueEnvelope(map: Map<*, *>): Boolean =
        map.keys == STANDARD_FIELD_VALUE_ENVELOPE_KEYS

    private fun plainValue(value: Any?): Any? = when (value) {
        is FieldValue -> value.value
        is Map<*, *> -> if (isStandardFieldValueEnvelope(value)) value[VALUE] else value
        else -> value
    }

    fun projectNotify(
        notify: NotifySchema,
        data: Map<String, Any?>
    ): SchemaThingEventProjection? {
        // Null, empty or whitespace-only identifiers return null.
        val identifier = notify.thingEventIdentifier?.takeIf { it.isNotBlank() }
            ?: return null
        return SchemaThingEventProjection(
            identifier = identifier,
            outputData = data.mapValues { (_, value) -> plainValue(value) }
        )
    }
}
