/*
 * Holds a subgroup DTO, its semantic key, sibling index and kept product drafts.
 */
package app.catalog

import com.dratanex.network.dto.ProductListV2Dto

data class SubgroupDraft(
    val dto: ProductListV2Dto.ProductTypeDto,
    val semanticKey: String,
    val originalIndex: Int,
    val products: ArrayList<ProductDraft>
)
