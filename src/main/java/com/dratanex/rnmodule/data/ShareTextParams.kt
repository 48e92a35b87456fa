/*
 * Wraps a single text string that defaults to empty when it is absent.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class ShareTextParams(
    val text: String = "",
) : BaseBean
