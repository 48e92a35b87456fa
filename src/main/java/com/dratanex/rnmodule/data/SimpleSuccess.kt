/*
 * Wraps one success flag that is false unless set, so a default instance reports false.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class SimpleSuccess(
    val success: Boolean = false,
) : BaseBean
