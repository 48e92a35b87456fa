package app.device.factory

/**
 * Immutable Thing Model schema for one [productKey].
 *
 * @param properties Map of `key/identifier -> ThingPropertyDefinition`.
 * @param events Optional event definitions.
 * @param services Optional service definitions.
 * @param allowUndeclaredProperties Whether undeclared keys are allowed; true by default when
 * `properties` is empty.
 */
data class ThingModelDefinition(
    val productKey: String,
    val properties: Map<String, ThingPropertyDefinition>,
    val events: Map<String, Any> = emptyMap(),
    val services: Map<String, Any> = emptyMap(),
    val allowUndeclaredProperties: Boolean = properties.isEmpty(),
)
