/*
 * Turns a raw key/value map into typed property states, checked against a thing model definition.
 * create runs each entry through the key resolver, looks up or synthesizes the property
 * definition, and hands the value to buildProperty. buildProperty unwraps a {"value": ...}
 * wrapper, normalizes booleans to 0/1 and enum arrays to checked Ints, then fills metadata from
 * the wrapper map or the definition. Keys with no definition are collected as missing keys. Any
 * exception while processing one entry is recorded as an invalid entry, so the remaining entries
 * are still cleaned. Every built state is stamped with the same source channel, command, schema
 * version and timestamp.
 */
package com.dratanex.devicedatastateport.cleaner

import app.device.factory.DeviceServiceFactory
import app.device.factory.ThingCleanError
import app.device.factory.ThingCleanResult
import app.device.factory.ThingCleanSource
import app.device.factory.ThingModelDefinition
import app.device.factory.ThingPropertyDefinition
import app.device.factory.ThingPropertyState

class ThingDataCleaner : DeviceServiceFactory {
    /**
     * With the identity resolver the raw key is used as-is, so only a blank raw key reaches the
     * blank-key branch in create.
     */
    private val keyResolver: KeyResolver = KeyResolver.identity

    @Suppress("UNCHECKED_CAST")
    private fun getString(key: String, map: Map<String, Any?>?): String? {
        return map?.get(key) as? String
    }

    @Suppress("UNCHECKED_CAST")
    private fun buildProperty(
        value: Any?,
        identifier: String,
        def: ThingPropertyDefinition,
        source: ThingCleanSource
    ): ThingPropertyState {
        var parsedValue: Any? = value
        // rawMap stays non-null for any Map value, with or without a "value" entry, and is reused
        // below for every metadata lookup.
        val rawMap = value as? Map<String, Any?>
        // Example: {"value": 5, "unit": "°C"} gives parsedValue 5; {"value": null} gives null
        // because containsKey is checked; a map without "value" is kept whole as the value.
        parsedValue = if (rawMap?.containsKey("value") == true) rawMap["value"] else value

        val enumValues = def.enumValues
        parsedValue = when {
            // Booleans are stored as Int 0 or 1, not Boolean. Example: true gives 1, 1.0 gives 1,
            // " False " gives 0, and 2 throws, which create records as an invalid entry.
            def.type == ThingPropertyType.BOOLEAN.value -> {
                when (parsedValue) {
                    null -> null
                    is Boolean -> if (parsedValue) 1 else 0
                    is Number -> {
                        val n = parsedValue.toDouble()
                        when (n) {
                            0.0 -> 0
                            1.0 -> 1
                            else -> throw IllegalArgumentException("布尔值必须是 0 或 1: $parsedValue")
                        }
                    }
                    is String -> {
                        when (parsedValue.trim().lowercase()) {
                            "1", "true" -> 1
                            "0", "false" -> 0
                            else -> throw IllegalArgumentException("无法转换为布尔值: $parsedValue")
                        }
                    }
                    else -> throw IllegalArgumentException("无法转换为布尔值: $parsedValue")
                }
            }
            // Only arrays whose items are declared enum are converted; all other arrays and types
            // pass through unchanged.
            def.type == ThingPropertyType.ARRAY.value && def.itemType == ThingPropertyType.ENUM.value -> {
                val arr = when (parsedValue) {
                    is List<*> -> parsedValue
                    is Array<*> -> parsedValue.toList()
                    is IntArray -> parsedValue.toList()
                    is LongArray -> parsedValue.toList()
                    else -> throw IllegalArgumentException("枚举数组必须是数组类型")
                }
                // Each item must be an exact Int. Example: 3L and 3.0 and "3" give 3, but 3.5,
                // NaN, "a" or a Long beyond Int range throw.
                arr.map { item ->
                    val intItem = when (item) {
                        is Byte -> item.toInt()
                        is Short -> item.toInt()
                        is Int -> item
                        is Long -> if (item in Int.MIN_VALUE..Int.MAX_VALUE) item.toInt() else null
                        is Float -> if (item.isFinite() && item % 1.0f == 0.0f && item.toDouble() in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble()) item.toInt() else null
                        is Double -> if (item.isFinite() && item % 1.0 == 0.0 && item in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble()) item.toInt() else null
                        is String -> item.toIntOrNull()
                        else -> null
                    } ?: throw IllegalArgumentException("枚举数组包含非整数值: $item")
                    // Membership is enforced only when the definition lists enum values; an empty
                    // enumValues accepts any integer.
                    if (enumValues.isNotEmpty() && !enumValues.containsKey(intItem)) {
                        throw IllegalArgumentException("枚举值 $intItem 未在物模型中定义")
                    }
                    intItem
                }.toList()
            }
            else -> parsedValue
        }

        var enumName: String? = null
        // Boolean properties never carry an enum name, even if the wrapper map supplies one.
        if (def.type != ThingPropertyType.BOOLEAN.value) {
            enumName = getString("enumName", rawMap) ?: getString("name", rawMap)
        }

        // Type precedence is the wrapper's "type" string, then def.type unless it is "unknown",
        // then inference; boolean definitions always report "boolean".
        val type = if (def.type != ThingPropertyType.BOOLEAN.value) {
            getString("type", rawMap) ?: run {
                val t = def.type
                val finalType = if (t == ThingPropertyType.UNKNOWN.value) null else t
                if (finalType != null) finalType else {
                    // Infer the type from the enum name or the runtime type of the value
                    if (!enumName.isNullOrBlank()) {
                        ThingPropertyType.ENUM.value
                    } else when (parsedValue) {
                        is Number -> ThingPropertyType.NUMBER.value
                        is String -> ThingPropertyType.STRING.value
                        is Boolean -> ThingPropertyType.BOOLEAN.value
                        is List<*> -> ThingPropertyType.ARRAY.value
                        is Map<*, *> -> ThingPropertyType.COMPOSITE.value
                        else -> ThingPropertyType.UNKNOWN.value
                    }
                }
            }
        } else {
            ThingPropertyType.BOOLEAN.value
        }

        // Without a display string the normalized value is printed, so a boolean shows "1" or "0"
        // and null shows an empty string.
        val display = getString("display", rawMap) ?: (parsedValue?.toString() ?: "")
        val label = getString("label", rawMap) ?: def.label
        val unit = getString("unit", rawMap) ?: def.unit
        val tlvType = getString("tlvType", rawMap) ?: ""
        val bitmapFlags = rawMap?.get("bitmapFlags") as? List<String>
        // Keys are stringified to fit a String-keyed map; if two keys stringify alike, mapKeys
        // keeps the later one.
        val components = (rawMap?.get("components") as? Map<*, *>)?.mapKeys { it.key.toString() }

        return ThingPropertyState(
            identifier = identifier,
            value = parsedValue,
            display = display,
            label = label,
            unit = unit,
            type = type,
            tlvType = tlvType,
            enumName = enumName,
            bitmapFlags = bitmapFlags,
            components = components,
            sourceChannel = source.sourceChannel,
            sourceCmd = source.sourceCmd,
            sourceCmdName = source.sourceCmdName,
            schemaVersion = source.schemaVersion,
            updatedAt = source.timestamp
        )
    }

    override fun create(
        raw: Map<String, Any?>,
        definition: ThingModelDefinition,
        source: ThingCleanSource
    ): ThingCleanResult {
        // An empty input returns empty results without touching the definition.
        if (raw.isEmpty()) {
            return ThingCleanResult(emptyMap(), emptyList(), emptyList())
        }

        val properties = mutableMapOf<String, ThingPropertyState>()
        val missingKeys = mutableListOf<String>()
        val invalidEntries = mutableListOf<ThingCleanError>()

        raw.forEach { (rawKey, value) ->
            try {
                val resolvedKey = keyResolver.resolveKey(rawKey, definition)
                // A blank resolved key is recorded under the raw key, since there is no resolved
                // name to report.
                if (resolvedKey.isBlank()) {
                    missingKeys.add(rawKey)
                    return@forEach
                }
                val def = definition.properties[resolvedKey]
                    ?: if (definition.allowUndeclaredProperties) {
                        ThingPropertyDefinition(identifier = resolvedKey)
                    } else {
                        null
                    }
                if (def == null) {
                    // Missing keys are reported by resolved key, while invalid entries below use
                    // the raw key.
                    missingKeys.add(resolvedKey)
                    return@forEach
                }
                // If two raw keys resolve to the same identifier, the later one in map iteration
                // order overwrites the earlier.
                properties[resolvedKey] = buildProperty(value, resolvedKey, def, source)
            } catch (e: Exception) {
                // A null exception message is stored as an empty string.
                invalidEntries.add(ThingCleanError(rawKey, message = e.message ?: ""))
            }
        }

        return ThingCleanResult(properties, missingKeys, invalidEntries)
    }
}
