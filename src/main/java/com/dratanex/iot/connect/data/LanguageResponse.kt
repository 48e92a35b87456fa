/*
 * Pairs an expire string with a string value; both have defaults, so it can be built with no
 * arguments.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class LanguageResponse(
    val expire: String= "",
    val value: String= "",
) : BaseBean
