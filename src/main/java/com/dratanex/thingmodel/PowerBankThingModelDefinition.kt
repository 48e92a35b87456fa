/*
 * Holds a product's thing model as identifier sets plus its raw JSON, filters fields through
 * containsField, and turns into a ThingModelDefinition whose properties are keyed by
 * fieldIdentifiers.
 */
package com.dratanex.thingmodel

import com.dratanex.care.domain.model.BaseBean
import app.device.factory.ThingModelDefinition
import app.device.factory.ThingPropertyDefinition

data class PowerBankThingModelDefinition(
    val productKey: String,
    val properties: Set<String>,
    val events: Set<String>,
    val services: Set<String>,
    val fieldIdentifiers: Set<String>,
    val rawJson: String,
    val propertyDefinitions: Map<String, ThingPropertyDefinition> = emptyMap(),
) : BaseBean {
    // An empty identifier set accepts every field.
    fun containsField(identifier: String): Boolean = fieldIdentifiers.isEmpty() || fieldIdentifiers.contains(identifier)

    /**
     * Only keys in fieldIdentifiers are kept, so entries in propertyDefinitions under other keys
     * are dropped. For example, fields {"a","b"} with a definition only for "a" give "a" its
     * definition and "b" a new ThingPropertyDefinition("b"). An empty fieldIdentifiers gives no
     * properties, although containsField then accepts every field.
     */
    fun toDataStateDefinition(): ThingModelDefinition {
        // Fields without an explicit definition get a default one keyed by their identifier.
        val definitions = fieldIdentifiers.associateWith { identifier ->
            propertyDefinitions[identifier] ?: ThingPropertyDefinition(identifier)
        }
        return ThingModelDefinition(
            productKey = productKey,
            properties = definitions,
        )
    }
}
