/*
 * Publishes the catalog as a state flow and three lookup indexes, all replaced together by
 * publish. The constructor restores the cache synchronously, so lookups answer before any refresh.
 * A refresh that fails to fetch or build leaves the published catalog as it was. Cache write
 * failures are only logged, and the new catalog is published anyway.
 */
package com.dratanex.care.repo.impl

import app.catalog.buildCatalog
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.domain.model.ProductSupplement
import com.dratanex.care.domain.repo.BaseRefreshingRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.local.AssetDataSource
import com.dratanex.care.repo.local.CatalogCanonicalizer
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.care.repo.remote.ProductRemoteDataSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.AppLogger
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * The product catalog of the session's server. It starts from the local cache (the V2 catalog
 * when its fingerprint holds, else the V1 group list); a refresh fetches the V2 product list,
 * builds the catalog, stores it (V2 cache plus the legacy mirrors) and publishes it.
 */
@Scope(RepoSessionScope::class)
@Scoped
class ProductRepositoryImpl(
    private val localDataSource: ProductLocalDataSource,
    private val remoteDataSource: ProductRemoteDataSource,
    private val assetDataSource: AssetDataSource,
) : BaseRefreshingRepository(), ProductRepository {

    private val _productGroups = MutableStateFlow<List<ProductGroup>>(emptyList())
    override val productGroups: StateFlow<List<ProductGroup>> = _productGroups.asStateFlow()

    // Indexes of the published catalog; serial numbers and product codes are keyed normalized.
    @Volatile private var productsBySerialNo: Map<String, ProductItem> = emptyMap()
    /**
     * associateBy keeps the last item for a duplicate key, here an exact and case-sensitive name;
     * the serial index works the same way after normalizing.
     */
    @Volatile private var productsByName: Map<String, ProductItem> = emptyMap()
    /**
     * Read by findProductSupplementByProductCode, which normalizes the code it is given before
     * looking it up.
     */
    @Volatile private var supplementIndex: Map<String, ProductSupplement> = emptyMap()

    /**
     * Runs on construction, on whatever thread the session scope resolves this repository.
     */
    init {
        val snapshot = localDataSource.loadProductCatalog()
        AppLogger.i(TAG, "restored ${snapshot.groups.size} product groups from ${snapshot.source}")
        publish(snapshot.groups, snapshot.supplementIndex)
    }

    private fun publish(groups: List<ProductGroup>, supplements: Map<String, ProductSupplement>) {
        // Flattens group to sub-group to item, so group and sub-group structure is not part of the
        // index.
        val items = groups.flatMap { group -> group.subGroups.flatMap { it.items } }
        productsBySerialNo = items.associateBy { CatalogCanonicalizer.normalizeCode(it.serialNo) }
        productsByName = items.associateBy { it.name }
        supplementIndex = supplements
        // The flow is set last, so a collector that reacts to the new groups already finds the
        // matching indexes.
        _productGroups.value = groups
    }

    /**
     * With mapCatching, an exception from buildCatalog or a save becomes the returned failure and
     * publish is skipped; a failed fetch passes through unchanged.
     */
    override suspend fun performRefresh(): Result<Unit> =
        remoteDataSource.fetchProductListV2().mapCatching { dto ->
            val catalog = buildCatalog(dto)
            // A false result is not an error: the refresh still succeeds and the catalog is still
            // published.
            if (!localDataSource.saveProductCatalogV2(catalog.groups, catalog.supplementIndex)) {
                AppLogger.w(TAG, "performRefresh: V2 catalog not cached")
            }
            // Partial mirror failures are reported by key and likewise do not stop the publish.
            val mirrors = localDataSource.saveLegacyProductMirrors(catalog.groups)
            if (mirrors.failedKeys.isNotEmpty()) {
                AppLogger.w(TAG, "performRefresh: legacy mirrors not written: ${mirrors.failedKeys}")
            }
            // Supplement keys are normalized here so they match normalizeCode in
            // findProductSupplementByProductCode.
            publish(catalog.groups, CatalogCanonicalizer.normalizeSupplementIndex(catalog.supplementIndex))
        }

    /** Product name to icon, from the bundled local device list; empty when it cannot be read. */
    override suspend fun getLocalDeviceIcons(): Map<String, String> =
        assetDataSource.readLocalDeviceList()
            .getOrElse {
                // A read failure is logged and treated as an empty list, so the caller gets an
                // empty map.
                AppLogger.w(TAG, "getLocalDeviceIcons: ${it.message}")
                emptyList()
            }
            .associate { it.localDeviceName to it.localIcon }

    override fun findProductBySerialNo(serialNumber: String): ProductItem? =
        productsBySerialNo[CatalogCanonicalizer.normalizeCode(serialNumber)]

    override fun findProductByName(productName: String): ProductItem? = productsByName[productName]

    override fun findProductSupplementByProductCode(productCode: String): ProductSupplement? =
        supplementIndex[CatalogCanonicalizer.normalizeCode(productCode)]

    private companion object {
        const val TAG = "ProductRepositoryImpl"
    }
}
