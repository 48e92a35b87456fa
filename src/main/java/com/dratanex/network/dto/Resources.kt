/*
 * Describes one content item and its list of resource entries; every field defaults to zero, empty
 * text or an empty list.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class Resources(
    val id: Int = 0,
    val title: String = "",
    val contentVersionId: Int = 0,
    val status: String = "",
    val resources: ArrayList<ResInfo> = arrayListOf(),
    val contentType: Int = 0
) : BaseBean
