/*
 * Holds one type string, empty by default, as a BaseBean parameter object.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class OpenSystemSettingsParams(
    val type: String = ""
) : BaseBean
