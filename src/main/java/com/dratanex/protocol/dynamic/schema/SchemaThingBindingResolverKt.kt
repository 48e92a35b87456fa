/*
 * Parses hex schema keys into bytes and flattens a command's service binding declarations into a
 * single list.
 */
@file:JvmName("SchemaThingBindingResolverKt")

package com.dratanex.protocol.dynamic.schema

private fun normalizeSchemaKey(key: String): String {
    val normalized = key.trim().removePrefix("0x").removePrefix("0X")
    // Accepts one or two hex digits after an optional 0x prefix; for example, " 0x1f " becomes
    // "1F". Anything else throws IllegalArgumentException.
    require(normalized.isNotEmpty() && normalized.length <= 2 && normalized.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) {
        "Invalid schema byte key '$key'"
    }
    return normalized.uppercase()
}

fun schemaKeyToByte(key: String): Byte {
    // Values above 7F wrap to negative bytes; for example, "FF" gives -1.
    return normalizeSchemaKey(key).toInt(16).toByte()
}

internal fun CommandSchema.semanticServiceBindings(): List<ThingServiceBindingSchema> {
    return buildList {
        // The single-identifier shorthand comes first, as a binding built from that identifier
        // alone.
        thingServiceIdentifier?.let { add(ThingServiceBindingSchema(it)) }
        addAll(thingServiceBindings.orEmpty())
    }
}
