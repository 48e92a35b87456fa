/*
 * Holds a single feature string, empty by default, as a BaseBean value.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseCheckFeatureSupportParams(
    val feature: String = ""
) : BaseBean
