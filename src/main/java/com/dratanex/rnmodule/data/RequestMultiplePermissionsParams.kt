/*
 * Lists permission type strings, empty by default, with an optional nullable rationale.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class RequestMultiplePermissionsParams(
    val types: List<String> = emptyList(),
    val rationale: String? = null,
) : BaseBean
