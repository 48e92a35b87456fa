/*
 * Reads the thing-model JSON asset named by a product config and turns it into a definition with
 * typed property definitions and with identifier sets for properties, events, services and their
 * parameters. loadDefinition parses each property's dataType through normalizePropertyType and
 * gathers the other sets through collectIdentifiers. A missing or unreadable asset gives an empty
 * definition, while malformed JSON still throws from the JSONObject constructor.
 */
package com.dratanex.thingmodel

import android.content.Context
import com.dratanex.devicedatastateport.cleaner.ThingPropertyType
import app.device.factory.ThingPropertyDefinition
import logging.AppLogger
import org.json.JSONArray
import org.json.JSONObject

internal object PowerBankThingModelLoader {
    fun loadDefinition(context: Context, config: PowerBankThingModelProductConfig): PowerBankThingModelDefinition {
        val rawJson = runCatching {
            context.assets.open(config.thingModelAssetPath).bufferedReader().use { it.readText() }
        }.getOrElse {
            AppLogger.i(
                "PowerBankThingModel",
                "load: missing thing-model asset=${config.thingModelAssetPath}, error=${it.message}"
            )
            return PowerBankThingModelDefinition(
                productKey = config.productKey,
                properties = emptySet(),
                events = emptySet(),
                services = emptySet(),
                fieldIdentifiers = emptySet(),
                rawJson = ""
            )
        }
        val root = JSONObject(rawJson)
        val propertyMap = linkedMapOf<String, ThingPropertyDefinition>()
        root.optJSONArray("properties")?.let { propertiesArray ->
            for (index in 0 until propertiesArray.length()) {
                // Entries that are not objects and entries with a blank identifier are skipped
                // without notice.
                val propertyJson = propertiesArray.optJSONObject(index) ?: continue
                val identifier = propertyJson.optString("identifier")
                if (identifier.isBlank()) continue

                val dataTypeJson = propertyJson.optJSONObject("dataType")
                val rawDataType = dataTypeJson?.optString("type").orEmpty()
                val specsJson = dataTypeJson?.optJSONObject("specs")
                val itemTypeJson = specsJson?.optJSONObject("item")
                // An enumarray whose item has no type of its own is treated as an array of enum
                // items; any other missing item type stays blank and becomes null below.
                val rawItemTypeValue = itemTypeJson?.optString("type").orEmpty().ifBlank {
                    if (rawDataType.equals("enumarray", ignoreCase = true)) {
                        ThingPropertyType.ENUM.value
                    } else {
                        ""
                    }
                }
                // Item types that normalize to UNKNOWN, blank ones included, are stored as null.
                val itemType = normalizePropertyType(rawItemTypeValue).takeIf { it != ThingPropertyType.UNKNOWN.value }
                val rawDataTypeValue = rawDataType
                val type = normalizePropertyType(rawDataTypeValue)
                val name = propertyJson.optString("name")
                val unit = specsJson?.optString("unit")?.takeIf { it.isNotBlank() }
                // Enum labels come from the item's specs when present, otherwise from the
                // property's own specs only when it is an enum; for example, type "enumarray" with
                // item specs {"0":"Off","1":"On"} gives type ARRAY, itemType ENUM and enumValues
                // {0=Off, 1=On}.
                val enumValues = (itemTypeJson?.optJSONObject("specs")
                    ?: specsJson?.takeIf { type == ThingPropertyType.ENUM.value })?.let { itemSpecs ->
                    buildMap {
                        val keys = itemSpecs.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            // Keys that are not integers, such as "unit", are skipped, and so are
                            // blank labels.
                            val intKey = key.toIntOrNull() ?: continue
                            val value = itemSpecs.optString(key)
                            if (value.isNotBlank()) put(intKey, value)
                        }
                    }
                } ?: emptyMap()

                // A repeated identifier overwrites the earlier definition but keeps the first
                // entry's position in the linked map.
                propertyMap[identifier] = ThingPropertyDefinition(
                    identifier = identifier,
                    type = type,
                    label = name,
                    unit = unit,
                    itemType = itemType,
                    enumValues = enumValues
                )
            }
        }

        val propertyIdentifiers = propertyMap.keys
        val eventIdentifiers = collectIdentifiers(root.optJSONArray("events"), nested = false)
        val serviceIdentifiers = collectIdentifiers(root.optJSONArray("services"), nested = false)
        // Holds top-level property identifiers plus event and service identifiers and those of
        // their inputData and outputData entries, deduplicated in first-seen order.
        val allIdentifiers = linkedSetOf<String>().apply {
            addAll(collectIdentifiers(root.optJSONArray("properties"), nested = false))
            addAll(collectIdentifiers(root.optJSONArray("events"), nested = true))
            addAll(collectIdentifiers(root.optJSONArray("services"), nested = true))
        }
        return PowerBankThingModelDefinition(
            productKey = config.productKey,
            properties = propertyIdentifiers,
            events = eventIdentifiers,
            services = serviceIdentifiers,
            fieldIdentifiers = allIdentifiers,
            rawJson = rawJson,
            propertyDefinitions = propertyMap
        )
    }

    /**
     * Returns non-blank identifiers in first-seen order without duplicates; nested descends one
     * level into inputData and outputData, and a null array gives an empty set.
     */
    fun collectIdentifiers(array: JSONArray?, nested: Boolean): Set<String> {
        if (array == null) return emptySet()
        val identifiers = linkedSetOf<String>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            item.optString("identifier").takeIf { it.isNotBlank() }?.let(identifiers::add)
            if (nested) {
                identifiers.addAll(collectIdentifiers(item.optJSONArray("inputData"), nested = false))
                identifiers.addAll(collectIdentifiers(item.optJSONArray("outputData"), nested = false))
            }
        }
        return identifiers
    }

    /**
     * Matching ignores case, so "INT" and "Float" both become NUMBER; blank or unrecognized
     * strings map to UNKNOWN.
     */
    fun normalizePropertyType(rawType: String): String {
        return when (rawType.lowercase()) {
            "float", "double" -> ThingPropertyType.NUMBER.value
            "int" -> ThingPropertyType.NUMBER.value
            "bool", "boolean" -> ThingPropertyType.BOOLEAN.value
            "text", "string" -> ThingPropertyType.STRING.value
            "enum" -> ThingPropertyType.ENUM.value
            "array", "enumarray" -> ThingPropertyType.ARRAY.value
            "struct", "object" -> ThingPropertyType.COMPOSITE.value
            "bitmap" -> ThingPropertyType.BITMAP.value
            else -> ThingPropertyType.UNKNOWN.value
        }
    }
}
