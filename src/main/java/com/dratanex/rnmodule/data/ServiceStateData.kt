/*
 * Pairs an enabled flag with an authorized flag, and both are false by default.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class ServiceStateData(
    val enabled: Boolean = false,
    val authorized: Boolean = false,
) : BaseBean
