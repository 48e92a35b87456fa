package app.userdata

/** Product catalog caches, one set per server store (ProductLocalDataSource). */
object ProductGroupListKey : StringConfigKey("product_group_list")

object ProductListKey : StringConfigKey("product_list")

object ProductNameListKey : StringConfigKey("product_name_list")

/** The V2 catalog: groups, supplement index and their fingerprint, as one JSON document. */
object ProductCatalogV2Key : StringConfigKey("product_catalog_v2")
