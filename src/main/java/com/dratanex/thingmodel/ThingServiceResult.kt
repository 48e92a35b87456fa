/*
 * Carries a success flag, code, message and service name; data defaults to an empty map and
 * accessChannel to null.
 */
package com.dratanex.thingmodel

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel

data class ThingServiceResult(
    val success: Boolean,
    val code: String,
    val message: String,
    val service: String,
    val data: Map<String, Any?> = emptyMap(),
    val accessChannel: ThingSourceChannel? = null,
) : BaseBean
