/*
 * Describes one service by method, call type, required flag, nullable output parameters and
 * untyped input.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingTSLService(
    override val identifier: String,
    override val name: String,
    val method: String,
    val required: Boolean,
    val callType: String,
    val outputData: List<ThingTSLServiceParam>?,
    val inputData: Any?
):ThingDataBase(identifier, name)
