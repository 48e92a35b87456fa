package com.dratanex.care.repo.local

/**
 * Which cache a restored product catalog came from: the V2 catalog (with supplements and
 * fingerprint) or the V1 product group list.
 */
internal enum class ProductCatalogCacheSource { V1, V2 }
