/*
 * Pairs a file name with its text content, both empty by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class ShareTextAsFileParams(
    val fileName: String = "",
    val text: String = "",
) : BaseBean
