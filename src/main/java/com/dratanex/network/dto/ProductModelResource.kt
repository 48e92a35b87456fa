/*
 * Links a resource key to a text resource id and its name.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class ProductModelResource(
    val resourceKey: String = "",
    val resourceId: String = "",
    val resourceName: String = ""
) : BaseBean
