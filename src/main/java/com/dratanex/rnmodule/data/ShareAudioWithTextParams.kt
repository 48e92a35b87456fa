/*
 * Groups a name, a source file path and a text, each defaulting to an empty string.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class ShareAudioWithTextParams(
    val name: String = "",
    val sourceFilePath: String = "",
    val text: String = "",
) : BaseBean
