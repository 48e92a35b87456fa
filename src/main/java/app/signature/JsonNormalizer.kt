/*
 * Holds the shared Json instance and the recursive key sort that together give one encoding per
 * JSON value; keys are ordered by String.compareTo and array element order is kept.
 */
package app.signature

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray

/**
 * Default configuration; readPayload uses it both to parse and for the compact re-encoding that
 * signatures are checked against.
 */
val json = Json {
}

// Recursively sorts object keys so the encoded JSON is canonical
fun sortKeys(element: JsonElement): JsonElement =
    when (element) {
        is JsonObject -> JsonObject(
            element
                .entries
                .sortedWith { a, b -> a.key.compareTo(b.key) }
                .associate { it.key to sortKeys(it.value) })
        is JsonArray  -> JsonArray(element
            .jsonArray
            .map { sortKeys(it) })
        is JsonPrimitive     -> element
    }
