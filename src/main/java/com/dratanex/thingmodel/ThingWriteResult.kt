/*
 * Carries the same fields as ThingServiceResult minus service; data defaults to an empty map and
 * accessChannel to null.
 */
package com.dratanex.thingmodel

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel

data class ThingWriteResult(
    val success: Boolean,
    val code: String,
    val message: String,
    val data: Map<String, Any?> = emptyMap(),
    val accessChannel: ThingSourceChannel? = null,
) : BaseBean
