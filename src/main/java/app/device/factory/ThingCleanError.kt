/*
 * Holds one property key's cleaning failure; reason defaults to "clean_failed".
 */
package app.device.factory

data class ThingCleanError internal constructor(
    val key: String,
    val reason: String = "clean_failed",
    val message: String,
)
