/*
 * Pairs an expire string with a Boolean value that defaults to false.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class VisitorResponse(
    val expire: String= "",
    val value: Boolean = false,
) : BaseBean
