package com.dratanex.protocol.dynamic

import com.dratanex.protocol.dynamic.schema.SchemaManager

/** A parsed frame as thing-model input: the field values by name, with the command it came from. */
data class ProtocolMessage(
    val cmd: String,
    val cmdName: String,
    val schemaVersion: String,
    val properties: Map<String, Any>,
)

/** Turns a parsed [CommandResult] into a [ProtocolMessage] (fields without a value are left out); every [ProtocolTransport] reads the same. */
class ProtocolMessageConverter(private val schemaManager: SchemaManager) {
    fun convert(result: CommandResult, transport: ProtocolTransport): ProtocolMessage {
        val properties = LinkedHashMap<String, Any>()
        for ((name, field) in result.data) field.value?.let { properties[name] = it }
        return ProtocolMessage(
            result.cmd,
            result.cmdName,
            result.meta.schemaVersion.ifEmpty { schemaManager.getCurrentVersion().orEmpty() },
            properties,
        )
    }
}
