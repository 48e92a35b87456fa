/*
 * Defines the JSON shape stored under the V2 catalog key: schema version, groups, supplement index
 * and an optional SHA-256 fingerprint that is checked on load.
 */
package com.dratanex.care.repo.local

import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductSupplement

internal data class ProductCatalogV2Cache(
    val schemaVersion: Int = SCHEMA_VERSION,
    val groups: List<ProductGroup> = emptyList(),
    val supplementIndex: Map<String, ProductSupplement> = emptyMap(),
    val fingerprint: String? = null,
) {
    companion object {
        const val SCHEMA_VERSION = 1
    }
}
