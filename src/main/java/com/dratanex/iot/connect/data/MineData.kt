/*
 * Wraps one mutable GroupData list; as a plain class, equality compares identity.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

class MineData constructor(
    val groupList: MutableList<GroupData>
) : BaseBean
