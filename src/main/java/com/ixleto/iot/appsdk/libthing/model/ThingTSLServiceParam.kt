/*
 * Describes one service output parameter by identifier, name and data type.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingTSLServiceParam(
    override val identifier: String,
    override val name: String,
    val dataType: ThingTSLDataType
):ThingDataBase(identifier, name)
