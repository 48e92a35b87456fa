/*
 * Validates, freezes and fingerprints the product catalog used by the V2 local cache.
 * normalizeCode is the one rule for product codes: NFKC, then trim, then root-locale upper case.
 * validateSupplementIndex must pass before a catalog is trusted. computeCatalogHash then hashes
 * Gson JSON of the groups and a key-sorted index, and normalizeSupplementIndex hands callers a
 * read-only, key-ordered copy.
 */
package com.dratanex.care.repo.local

import com.google.gson.Gson
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductSupplement
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.text.Normalizer
import java.util.Collections
import java.util.Locale
import java.util.TreeMap

/**
 * 商品目录规范化器。
 *
 * 核心职责：
 * 1. SupplementIndex 校验：校验所有 productCode 已规范化，key 与 productCode 一致。
 * 2. 规范化处理：对 supplementIndex 内部集合进行只读转换，确保同义状态序列化一致。
 * 3. 指纹计算：根据规范化后的数据生成 SHA-256 指纹，用于 V2 缓存校验。
 *
 * 约定：supplementIndex key 必须是规范化后的 productCode。
 */
internal object CatalogCanonicalizer {
    /** 规范化与指纹计算使用的 Gson 实例。 */
    val GSON = Gson()

    /** 规范化后的目录结构，用于生成确定性指纹。 */
    data class CanonicalProductCatalog(
        val groups: List<ProductGroup>,
        val supplementIndex: TreeMap<String, ProductSupplement>
    )

    /**
     * 校验补充索引的强一致性。
     * 要求 key 必须非空白且已规范化，且与补充对象内 productCode 规范化后的值一致。
     */
    fun validateSupplementIndex(supplementIndex: Map<String, ProductSupplement>) {
        // Throws IllegalArgumentException on the first bad entry. Key "ABC" with productCode "
        // abc" passes because the code normalizes to "ABC", while key " ABC" fails because
        // trimming changes it.
        supplementIndex.forEach { (key, supplement) ->
            require(key.isNotBlank() && key == normalizeCode(key)) {
                "supplement index key must be a normalized productCode"
            }
            // A null productCode gives null, which never equals a key, so that entry is rejected.
            require(supplement.productCode?.let(::normalizeCode) == key) {
                "supplement productCode must match its normalized index key"
            }
        }
    }

    /**
     * 规范化补充索引容器。
     * 按 key 排序后返回只读映射，并对内部的集合字段做不可变封装，确保序列化一致。
     */
    fun normalizeSupplementIndex(
        supplementIndex: Map<String, ProductSupplement>,
    ): Map<String, ProductSupplement> {
        // The TreeMap sorts keys in String order, so the LinkedHashMap is filled in ascending key
        // order whatever the input order was.
        val sortedIndex = TreeMap(supplementIndex)
        val normalized = LinkedHashMap<String, ProductSupplement>()
        sortedIndex.forEach { (key, supplement) ->
            normalized[key] = supplement.copy(
                nodeTypes = supplement.nodeTypes?.let { values ->
                    Collections.unmodifiableList(values.toMutableList())
                },
                imageColors = supplement.imageColors.orEmpty()
                    .map { imageColors ->
                        imageColors.copy(
                            colors = Collections.unmodifiableList(imageColors.colors.toMutableList()),
                        )
                    }
                    .let { imageColors ->
                        Collections.unmodifiableList(imageColors)
                    },
                colors = Collections.unmodifiableList(supplement.colors.map { color ->
                    color.copy(images = Collections.unmodifiableList(color.images.toMutableList()))
                }),
                guideSteps = supplement.guideSteps?.let {
                    Collections.unmodifiableList(it.toMutableList())
                },
            )
        }
        return Collections.unmodifiableMap(normalized)
    }

    /**
     * 计算产品目录的稳定指纹。
     * 使用确定性 JSON (保证键排序) + SHA-256，结果为小写十六进制字符串。
     */
    fun computeCatalogHash(
        groups: List<ProductGroup>,
        supplementIndex: Map<String, ProductSupplement>,
    ): String {
        // Only the supplement keys are sorted and the groups keep their given order, so reordering
        // groups changes the hash while reordering map entries does not.
        val canonical = CanonicalProductCatalog(
            groups = groups,
            supplementIndex = TreeMap(supplementIndex),
        )
        val json = GSON.toJson(canonical)
        val digest = MessageDigest.getInstance("SHA-256").digest(json.toByteArray(StandardCharsets.UTF_8))
        val hexDigits = "0123456789abcdef"
        val hex = CharArray(digest.size * 2)
        // Masking with 0xff drops sign extension before the high nibble is taken, so byte -1
        // becomes 255 and gives "ff", and byte 0x3A gives "3a".
        digest.forEachIndexed { index, byte ->
            hex[index * 2] = hexDigits[(byte.toInt() and 0xff) ushr 4]
            hex[index * 2 + 1] = hexDigits[byte.toInt() and 0x0f]
        }
        return String(hex)
    }

    /** NFKC 规范化、去除首尾空白并转为大写。 */
    fun normalizeCode(value: String): String = Normalizer.normalize(value, Normalizer.Form.NFKC)
        .trim()
        .uppercase(Locale.ROOT)
}
