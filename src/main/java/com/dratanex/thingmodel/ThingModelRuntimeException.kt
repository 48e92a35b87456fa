/*
 * Pairs a ThingModelRuntimeError with a required message, an optional access channel and an
 * optional underlying cause.
 */
package com.dratanex.thingmodel

import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel

class ThingModelRuntimeException(
    val error: ThingModelRuntimeError,
    override val message: String,
    val accessChannel: ThingSourceChannel? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
