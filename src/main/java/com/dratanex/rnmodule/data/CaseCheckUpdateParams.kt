/*
 * Holds one currentVersion string, empty by default, in a read-only BaseBean value.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseCheckUpdateParams(
    val currentVersion: String = ""
) : BaseBean
