/*
 * Pairs an expire string with a single value of type T, which has no default and must be supplied.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class DataWallpaperChange<T>(
    val expire: String="",
    val value: T
) : BaseBean
