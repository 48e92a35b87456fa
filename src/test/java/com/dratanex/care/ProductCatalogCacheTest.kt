/*
 * Checks ProductLocalDataSource's catalog cache, whose store is chosen by the session's appUrl. A
 * catalog built from a server DTO is saved in its V1 form, its V2 form, or both. Loading prefers
 * the V2 document with its supplement index. It falls back to the V1 groups with an empty index
 * when the V2 document no longer matches its fingerprint or does not exist for the current server.
 */
package com.dratanex.care

import org.robolectric.RuntimeEnvironment
import app.catalog.buildCatalog
import app.storage.KeyValueStore
import app.storage.read
import app.storage.write
import app.userdata.ProductCatalogV2Key
import com.dratanex.care.repo.di.SessionConfig
import com.dratanex.care.repo.local.ProductCatalogCacheSource
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.network.dto.ProductListV2Dto
import kf.StorageModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import policy.PolicyStoreConfig

/** The product catalog kept per server, with the V2 cache checked by its fingerprint. */
@RunWith(RobolectricTestRunner::class)
class ProductCatalogCacheTest {
    private val server = "https://api.catalog.test"
    private val session = SessionConfig()
    private lateinit var local: ProductLocalDataSource

    @Before
    fun setUp() {
        StorageModule.lazyStorageFactory.value.initialize(RuntimeEnvironment.getApplication())
        session.appUrl = server
        // The data source keeps the session object, so later changes to appUrl redirect its reads
        // without building a new data source.
        local = ProductLocalDataSource(session)
    }

    private fun serverCatalog() = buildCatalog(
        ProductListV2Dto(
            productTypeList = listOf(
                ProductListV2Dto.ProductTypeDto(
                    productTypeName = "Power banks",
                    productList = listOf(
                        ProductListV2Dto.ProductDto(productCode = " pb610 ", productName = "PB610"),
                        ProductListV2Dto.ProductDto(productCode = "030011", productName = "PB 20000"),
                    ),
                ),
            ),
        ),
    )

    @Test
    fun v2CatalogIsRestoredAndATamperedOneFallsBackToV1() {
        val catalog = serverCatalog()
        // V1 is saved as well, so the fallback below has groups to return.
        local.saveProductGroupList(catalog.groups)
        assertTrue(local.saveProductCatalogV2(catalog.groups, catalog.supplementIndex))

        val restored = local.loadProductCatalog()
        assertEquals(ProductCatalogCacheSource.V2, restored.source)
        // sortedDescending fixes the order for the comparison: "PB610" sorts after "030011".
        assertEquals(listOf("PB610", "030011"), restored.supplementIndex.keys.toList().sortedDescending())
        assertEquals("PB610", restored.groups.single().subGroups.single().items.first().name)

        // A product renamed in the stored document no longer matches the fingerprint.
        val store = KeyValueStore.of(PolicyStoreConfig.PolicyStoreUrl(server))
        // Only the stored V2 text is edited: one product name changes, while the fingerprint stays
        // as it was written.
        ProductCatalogV2Key.write(store, ProductCatalogV2Key.read(store).replace("\"PB 20000\"", "\"PB 99999\""))

        val fallback = local.loadProductCatalog()
        assertEquals(ProductCatalogCacheSource.V1, fallback.source)
        assertTrue(fallback.supplementIndex.isEmpty())
        // The V1 copy was never touched, so it still holds the original name.
        assertEquals("PB 20000", fallback.groups.single().subGroups.single().items[1].name)
    }

    @Test
    fun eachServerKeepsItsOwnCatalog() {
        val catalog = serverCatalog()
        // Only V2 is saved here, so the other server has neither form and its load returns V1 with
        // no groups.
        assertTrue(local.saveProductCatalogV2(catalog.groups, catalog.supplementIndex))

        // The session moves to another server: its store holds no catalog yet.
        session.appUrl = "https://api.other.test"
        val other = local.loadProductCatalog()
        assertEquals(ProductCatalogCacheSource.V1, other.source)
        assertTrue(other.groups.isEmpty())

        session.appUrl = server
        assertEquals(ProductCatalogCacheSource.V2, local.loadProductCatalog().source)
    }
}
