/*
 * Holds one exception record entry as a time, an id and a value.
 */
package com.dratanex.thingmodel

import com.dratanex.care.domain.model.BaseBean

data class PowerBankExceptionRecordState(
    val time: Long,
    val id: Int,
    val value: Int,
) : BaseBean
