/*
 * Carries a new name and two optional device identifiers, which are nullable and null by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class RenameParams(
    val name: String = "",
    val deviceUniqueCode: String? = null,
    val productSerialNo: String? = null,
) : BaseBean
