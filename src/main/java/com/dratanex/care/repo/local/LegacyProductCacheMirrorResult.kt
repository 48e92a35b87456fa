/*
 * Carries the storage keys whose legacy mirror write did not succeed.
 */
package com.dratanex.care.repo.local

internal data class LegacyProductCacheMirrorResult(
    val failedKeys: Set<String>,
)
