/*
 * Holds a restored catalog together with the cache that supplied it, V2 or the V1 group fallback.
 */
package com.dratanex.care.repo.local

import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductSupplement

internal data class ProductCatalogLocalSnapshot(
    val groups: List<ProductGroup>,
    val supplementIndex: Map<String, ProductSupplement>,
    val source: ProductCatalogCacheSource,
)
