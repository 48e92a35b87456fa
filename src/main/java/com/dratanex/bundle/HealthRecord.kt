/*
 * Holds one module's persisted bundle state: the current version and product configs, health, the
 * last healthy version, rejected versions, crash counts and an update freeze time. Every field has
 * a default, and the helpers answer lookups against this state.
 */
package com.dratanex.bundle

internal data class HealthRecord(
    val schemaVersion: Int = SCHEMA_VERSION,
    val moduleId: String = "",
    val appVersion: String = "",
    val currentVersion: String = "",
    val currentProductConfigs: List<ProductConfigRecord> = emptyList(),
    val bundleRelPath: String = "",
    val bundleSha256: String = "",
    val componentName: String = "",
    val health: String = "PENDING",
    val firstLaunchAt: Long = 0,
    val lastHealthyAt: Long = 0,
    val lastHealthyVersion: String = "",
    val lastHealthyProductConfigs: List<ProductConfigRecord> = emptyList(),
    val badVersions: List<String> = emptyList(),
    val crashCounts: Map<String, Int> = emptyMap(),
    val updateFailureCount: Int = 0,
    val updateFreezeUntil: Long = 0,
    val savedAt: Long = 0
) {
    fun currentProductConfig(productCode: String): ProductConfigRecord? {
        return currentProductConfigs.find { it.productCode == productCode }
    }

    fun hasAnchor(): Boolean {
        // An anchor exists only when a last healthy version is set and that version is not listed
        // in badVersions.
        return lastHealthyVersion.isNotBlank() && lastHealthyVersion !in badVersions
    }

    fun isUpdateFrozen(now: Long): Boolean {
        // The check is strictly greater, so a freeze ending at 1000 no longer applies when now is
        // 1000.
        return updateFreezeUntil > now
    }

    fun toLocalBundleInfo(productCode: String): LocalBundleInfo? {
        // Returns null with no current version; a missing product config gives an empty
        // productConfigVersion.
        if (currentVersion.isBlank()) return null
        val config = currentProductConfigs.find { it.productCode == productCode }
        return LocalBundleInfo(
            moduleId = moduleId,
            version = currentVersion,
            productConfigVersion = config?.publishedVersionNo.orEmpty()
        )
    }

    companion object {
        const val SCHEMA_VERSION = 2
    }
}
