/*
 * Pairs a help category id with its name; they default to 0 and an empty string.
 */
package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

data class HelpCategory(
    val categoryId: Long = 0L,
    val categoryName: String = ""
) : BaseBean
