package app.catalog

import com.dratanex.network.dto.ProductListV2Dto

/**
 * A group waiting for its id: its direct products and its subgroups' drafts.
 */
data class GroupDraft(
    val dto: ProductListV2Dto.ProductTypeDto,
    val semanticKey: String,
    val originalIndex: Int,
    val hasDirectProductList: Boolean,
    val directProducts: List<ProductDraft>,
    val subgroups: List<SubgroupDraft>
)
