/*
 * Collects cleaned property states by key, plus skipped keys and errors.
 */
package app.device.factory

data class ThingCleanResult(
    val properties: Map<String, ThingPropertyState>,
    val skippedKeys: List<String>,
    val errors: List<ThingCleanError>
)
