/*
 * Carries one permission type string, which defaults to empty when it is omitted.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class RequestPermissionParams(
    val type: String = "",
) : BaseBean
