/*
 * Wraps a list of ItemData entries, defaulting to an empty list.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class GroupData(val itemList:List<ItemData> = listOf()):BaseBean
