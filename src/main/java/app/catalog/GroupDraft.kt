package app.catalog

import com.dratanex.network.dto.ProductListV2Dto

/**
 * Subgroups hold further drafts, forming a tree; both product and subgroup lists are mutable.
 */
data class GroupDraft(
    val dto: ProductListV2Dto.ProductTypeDto,
    val semanticKey: String,
    val originalIndex: Int,
    val hasDirectProductList: Boolean,
    val directProducts: ArrayList<ProductListV2Dto.ProductDto>,
    val subgroups: ArrayList<GroupDraft>
)
