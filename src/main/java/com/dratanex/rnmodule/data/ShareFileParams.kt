/*
 * Pairs a file name with a file path, both empty strings by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class ShareFileParams(
    val fileName: String = "",
    val filePath: String = "",
) : BaseBean
