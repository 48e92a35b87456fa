/*
 * Holds a built product catalog: its groups, products indexed by name, id and serial number,
 * supplements by key, and the count of skipped blank product codes.
 */
package app.catalog

import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.domain.model.ProductSupplement

data class ProductCatalogV2Candidate(
    val groups: List<ProductGroup>,
    val productsByName: Map<String, ProductItem>,
    val productsById: Map<Int, ProductItem>,
    val productsBySerialNo: Map<String, ProductItem>,
    val supplementIndex: Map<String, ProductSupplement>,
    val skippedBlankProductCodeCount: Int
)
