/*
 * Reads and writes the product catalog caches in a key-value store chosen from the session's app
 * URL. Saving groups also writes a flat list of their items, so the two V1 caches stay aligned.
 * The V2 path stores groups plus a validated supplement index with a CatalogCanonicalizer
 * fingerprint. Loading accepts that cache only when version, validation and fingerprint all pass,
 * and otherwise falls back to the V1 group cache with an empty index.
 */
package com.dratanex.care.repo.local

import com.google.gson.reflect.TypeToken
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductSupplement
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.care.repo.di.SessionConfig
import com.dratanex.iot.connect.ui.user.toJsonString
import com.dratanex.network.dto.ProductsBean
import logutil.ErrorLog
import java.util.TreeMap
import json.types.GsonProvider
import app.storage.read
import app.storage.write
import logging.AppLogger
import app.catalog.toProductsBean
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import app.storage.KeyValueStore
import policy.PolicyStoreConfig
import app.userdata.ProductCatalogV2Key
import app.userdata.ProductGroupListKey
import app.userdata.ProductListKey
import app.userdata.ProductNameListKey
import app.userdata.StringConfigKey

/**
 * 产品本地缓存数据源。
 *
 * 职责：
 * - 在 KeyValueStore 中持久化商品分组缓存（ProductGroup List）与扁平商品列表缓存（List<ProductsBean>）；
 * - 从 KeyValueStore 中读取上述缓存并反序列化；
 * - 将商品分组（ProductGroup）转换为扁平 DTO 列表（List<ProductsBean>），保持两类缓存一致；
 * - 读写 V2 商品目录缓存（含补充索引与指纹校验）。
 */
@Scope(RepoSessionScope::class)
@Scoped
class ProductLocalDataSource(
    private val sessionConfig: SessionConfig,
) {
    /**
     * Read on every access, so a change in sessionConfig.appUrl redirects all later reads and
     * writes to a different store.
     */
    private val baseUrl: String
        get() = sessionConfig.appUrl

    // 每次调用都按当前 baseUrl 选 store。
    private val envStore: KeyValueStore
        get() = KeyValueStore.of(PolicyStoreConfig.PolicyStoreUrl(baseUrl))

    /**
     * @return 商品分组列表(ProductGroup List)，若缺失或解析失败则返回空列表。
     */
    fun loadProductGroupList(): List<ProductGroup> {
        val json = ProductGroupListKey.read(envStore)
        if (json.isBlank()) return arrayListOf()
        // Parse failures are logged and become null, and a JSON "null" literal also yields null.
        // Both end as an empty list, just like a blank value.
        val groups: List<ProductGroup>? = try {
            GsonProvider.gson.fromJson(json, object : TypeToken<List<ProductGroup>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLog.logError("safeParseJson error type: List msg:", e.message, "JsonExt", null)
            null
        }
        return groups ?: arrayListOf()
    }

    /**
     * 读取扁平商品列表缓存。
     *
     * @return 扁平商品列表(App DTO)，若缺失或解析失败则返回空列表。
     */
    fun loadProductList(): List<ProductsBean> {
        val json = ProductListKey.read(envStore)
        if (json.isBlank()) return arrayListOf()
        // Same fallback as the group list: blank, unparsable or null content all give an empty
        // list.
        val products: List<ProductsBean>? = try {
            GsonProvider.gson.fromJson(json, object : TypeToken<List<ProductsBean>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLog.logError("safeParseJson error type: List msg:", e.message, "JsonExt", null)
            null
        }
        return products ?: arrayListOf()
    }

    /**
     * 读取 V2 商品目录缓存；缓存缺失或校验失败时回退到 V1 商品分组缓存。
     */
    internal fun loadProductCatalog(): ProductCatalogLocalSnapshot {
        val v2Json = ProductCatalogV2Key.read(envStore)
        val v2 = if (v2Json.isBlank()) {
            null
        } else {
            // Any exception inside, including Gson syntax errors and the IllegalArgumentException
            // from validateSupplementIndex, makes getOrNull return null and so triggers the V1
            // fallback.
            runCatching {
                val cache = CatalogCanonicalizer.GSON.fromJson(v2Json, ProductCatalogV2Cache::class.java)
                    ?: return@runCatching null
                // A cache written with a different schema version is ignored rather than migrated.
                if (cache.schemaVersion != ProductCatalogV2Cache.SCHEMA_VERSION) {
                    return@runCatching null
                }
                CatalogCanonicalizer.validateSupplementIndex(cache.supplementIndex)
                val expectedHash = cache.fingerprint
                // 指纹为空时不做校验
                if (expectedHash != null) {
                    // The hash is recomputed from the parsed data, and computeCatalogHash re-sorts
                    // the index keys. It therefore matches the fingerprint written by
                    // saveProductCatalogV2 when the content round-trips through Gson unchanged.
                    val actualHash = CatalogCanonicalizer.computeCatalogHash(
                        groups = cache.groups,
                        supplementIndex = cache.supplementIndex,
                    )
                    if (!expectedHash.equals(actualHash, ignoreCase = true)) {
                        return@runCatching null
                    }
                }
                cache.copy(supplementIndex = CatalogCanonicalizer.normalizeSupplementIndex(cache.supplementIndex))
            }.getOrNull()
        }

        if (v2 != null) {
            AppLogger.i(TAG, "loadProductCatalog: restored V2 catalog")
            return ProductCatalogLocalSnapshot(
                groups = v2.groups,
                supplementIndex = v2.supplementIndex,
                source = ProductCatalogCacheSource.V2,
            )
        }

        // v2Json is non-blank here only when parsing, version, validation or fingerprint rejected
        // it, and that case is logged as a warning.
        if (!v2Json.isBlank()) {
            AppLogger.w(TAG, "loadProductCatalog: invalid V2 cache, falling back to V1")
        } else {
            AppLogger.i(TAG, "loadProductCatalog: V2 cache missing, falling back to V1")
        }

        // The V1 fallback has no supplement data, so callers must cope with an empty index when
        // source is V1.
        return ProductCatalogLocalSnapshot(
            groups = loadProductGroupList(),
            supplementIndex = emptyMap(),
            source = ProductCatalogCacheSource.V1,
        )
    }

    /**
     * 保存商品分组列表(ProductGroup)与扁平商品列表(List<ProductsBean>)。
     *
     * - 先写入商品分组列表(ProductGroup)
     * - 再从 productGroups 中提取 items 扁平化为 List<ProductsBean> 并写入扁平商品缓存。
     */
    fun saveProductGroupList(productGroups: List<ProductGroup>) {
        ProductGroupListKey.write(envStore, productGroups.toJsonString())

        // Items are flattened in group, then sub-group, then item order, so the flat list follows
        // the grouped data. A group without sub-groups contributes nothing.
        val flatProducts =
            productGroups
                // 将多层级 group 展平为所有 item 的序列
                .asSequence()
                .flatMap { group -> group.subGroups.asSequence().flatMap { it.items.asSequence() } }
                // 将领域实体转换为 DTO
                .map { it.toProductsBean() }
                .toList()
        // 落盘扁平商品列表缓存
        saveProductList(flatProducts)
    }

    /**
     * 保存扁平商品列表(DTO)
     */
    fun saveProductList(products: List<ProductsBean>) {
        ProductListKey.write(envStore, products.toJsonString())
    }

    /**
     * 将商品分组、扁平商品列表与商品名称列表写入旧版缓存，返回写入失败的 key。
     */
    internal fun saveLegacyProductMirrors(groups: List<ProductGroup>): LegacyProductCacheMirrorResult {
        // Products are flattened once and reused for both the DTO list and the name list, so those
        // two mirrors hold the same items in the same order.
        val products = groups.asSequence()
            .flatMap { group ->
                group.subGroups.asSequence().flatMap { subGroup -> subGroup.items.asSequence() }
            }
            .toList()
        val productsBean = products.map { it.toProductsBean() }
        val names = products.map { it.name }
        val failedKeys = linkedSetOf<String>()

        // Each write runs on its own, so a failure in one mirror does not stop the next two, and
        // failed keys are kept in the order the writes were attempted.
        writeLegacyMirror(ProductGroupListKey, failedKeys) { groups.toJsonString() }
        writeLegacyMirror(ProductListKey, failedKeys) { productsBean.toJsonString() }
        writeLegacyMirror(ProductNameListKey, failedKeys) { names.toJsonString() }
        return LegacyProductCacheMirrorResult(failedKeys = failedKeys.toSet())
    }

    /** 写入单个旧版镜像缓存；写入失败或异常时记录对应 key。 */
    private fun writeLegacyMirror(
        key: StringConfigKey,
        failedKeys: MutableSet<String>,
        value: () -> String,
    ) {
        // The value lambda is evaluated inside runCatching, so a serialization error is caught and
        // counted as a failed write, just like a store error.
        val write = runCatching { key.write(envStore, value()) }
        write.exceptionOrNull()?.let { failure ->
            AppLogger.w(
                TAG,
                "saveLegacyProductMirrors: mirror write failed key=${key.key}, errorType=${failure::class.java.simpleName}",
            )
        }
        // A key counts as failed when an exception was thrown or when the write returned anything
        // other than true.
        if (write.getOrNull() != true) failedKeys += key.key
    }

    /**
     * 写入 V2 商品目录缓存（含补充索引与指纹），返回是否写入成功。
     */
    internal fun saveProductCatalogV2(
        groups: List<ProductGroup>,
        supplementIndex: Map<String, ProductSupplement>,
    ): Boolean {
        val writeResult = runCatching {
            // Validation runs before anything is written, so an index with unnormalized or
            // mismatched keys is never stored and the method returns false.
            CatalogCanonicalizer.validateSupplementIndex(supplementIndex)
            // The sorted copy is both stored and hashed, so the stored fingerprint covers exactly
            // the key order that Gson writes.
            val normalizedIndex = TreeMap(supplementIndex)
            val cache = ProductCatalogV2Cache(
                groups = groups,
                supplementIndex = normalizedIndex,
                fingerprint = CatalogCanonicalizer.computeCatalogHash(groups, normalizedIndex),
            )
            val json = CatalogCanonicalizer.GSON.toJson(cache)
            ProductCatalogV2Key.write(envStore, json)
        }
        writeResult.exceptionOrNull()?.let { failure ->
            AppLogger.w(
                TAG,
                "saveProductCatalogV2: authoritative cache write failed, errorType=${failure::class.java.simpleName}",
            )
        }
        // True only when nothing threw and the write returned true.
        return writeResult.getOrNull() == true
    }

    private companion object {
        const val TAG = "ProductLocalDataSource"
    }
}
