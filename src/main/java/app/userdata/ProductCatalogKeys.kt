package app.userdata

/**
 * The V2 product catalog of one server store (ProductLocalDataSource): groups, supplement index and
 * their fingerprint, as one JSON document. The V1 caches are ProductGroupListKey, ProductListKey and
 * ProductNameListKey (PolicyKeys.kt).
 */
object ProductCatalogV2Key : StringConfigKey("product_catalog_v2")
