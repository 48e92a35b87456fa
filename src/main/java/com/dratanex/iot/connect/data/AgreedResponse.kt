/*
 * Holds a string type and a boolean data flag; the defaults (empty string, false) let it be built
 * with no arguments.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class AgreedResponse(
    val type: String="",
    val data: Boolean=false
):BaseBean
