/*
 * Pairs an expire string with a list of T; the list has no default, so callers must always supply
 * it.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class DataChange<T>(
    val expire: String="",
    val value: List<T>
) : BaseBean
