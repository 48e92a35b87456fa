/*
 * Pairs a product DTO with its normalized code and semantic key.
 */
package app.catalog

import com.dratanex.network.dto.ProductListV2Dto

data class ProductDraft(
    val dto: ProductListV2Dto.ProductDto,
    val normalizedProductCode: String,
    val semanticKey: String
)
