/*
 * Maps a CommandResult to a SchemaCommandOutcome. A result that failed to parse becomes a failure
 * with code "1". A result also counts as success when the schema or command is missing, or when
 * the command is not a TLV write. For TLV writes, resolve checks each returned field with
 * isFailedStatus against the enum its schema field references. The first failing field gives the
 * outcome: toOutcomeCode turns its value into the code, and its display text becomes the message.
 */
package com.dratanex.protocol.dynamic.schema

import com.dratanex.protocol.dynamic.CommandResult
import com.dratanex.protocol.dynamic.FieldValue

object SchemaCommandOutcomeResolver {
    private const val SUCCESS_ENUM_NAME = "success"

    private const val DEFAULT_FAILURE_CODE = "1"

    private const val DEFAULT_FAILURE_MESSAGE = "设备返回失败"

    private const val PARSE_FAILURE_MESSAGE = "协议响应解析失败"

    fun resolve(
        schema: ProtocolSchema?,
        command: CommandSchema?,
        result: CommandResult
    ): SchemaCommandOutcome {
        if (!result.success) {
            return SchemaCommandOutcome(false, DEFAULT_FAILURE_CODE, PARSE_FAILURE_MESSAGE)
        }
        if (schema == null || command == null || !SchemaRequestModes.isTlvWrite(command.requestMode)) {
            return SUCCESS
        }
        // If two schema fields share a name, the last one wins. Data keys with no matching schema
        // field are skipped, and only the first failing entry, in the map's iteration order, is
        // reported.
        val fieldByName = command.responseFieldMap.values.associateBy { it.name }
        result.data.entries.firstOrNull { (fieldName, field) ->
            val schemaField = fieldByName[fieldName] ?: return@firstOrNull false
            isFailedStatus(schemaField, schema, field)
        }?.let { failedEntry ->
            return SchemaCommandOutcome(
                false,
                toOutcomeCode(failedEntry.value.value),
                failedEntry.value.display.ifBlank { DEFAULT_FAILURE_MESSAGE },
                failedEntry.key
            )
        }
        return SUCCESS
    }

    private fun isFailedStatus(
        field: FieldSchema,
        schema: ProtocolSchema,
        fieldValue: FieldValue
    ): Boolean {
        // A field with no enum, an unknown enum, or an enum with no item named "success" is never
        // treated as a failure.
        val enumRef = field.enumRef ?: return false
        val enumItems = schema.enums[enumRef] ?: return false
        val successItems = enumItems.filterValues { it.name == SUCCESS_ENUM_NAME }
        if (successItems.isEmpty()) {
            return false
        }
        // Keys that are neither decimal nor 0x-hex are dropped. For example, keys "0x00"→success
        // and "0x01" give {0}, so a raw value of 1 is a failure.
        val successCodes = successItems.keys.mapNotNull { key ->
            key.schemaIntOrNull()
        }.toSet()
        // A value that is neither an enum name nor a number counts as a failure
        val valueCode = fieldValue.enumName?.let { enumName ->
            return enumName != SUCCESS_ENUM_NAME
        } ?: ((fieldValue.value as? Number)?.toInt() ?: return true)
        return valueCode !in successCodes
    }

    private fun String.schemaIntOrNull(): Int? {
        // The prefix check ignores case, so "0X1a" and "0x1A" both give 26.
        return if (startsWith("0x", ignoreCase = true)) {
            substring(2).toIntOrNull(16)
        } else {
            toIntOrNull()
        }
    }

    /**
     * Whole floats lose the fraction (3.0 gives "3", 3.5 stays "3.5"), and a blank string falls
     * back to "1".
     */
    private fun toOutcomeCode(value: Any?): String {
        return when (value) {
            is Byte, is Short, is Int, is Long -> value.toString()
            is Float -> if (value % 1F == 0F) value.toLong().toString() else value.toString()
            is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
            else -> value.toString().ifBlank { DEFAULT_FAILURE_CODE }
        }
    }

    private val SUCCESS = SchemaCommandOutcome(true, "0", "")
}
