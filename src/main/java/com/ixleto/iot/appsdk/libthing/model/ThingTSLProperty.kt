/*
 * Describes one property by access mode, required flag and data type, plus identifier and name
 * passed to ThingDataBase.
 */
package com.ixleto.iot.appsdk.libthing.model

data class ThingTSLProperty (
    override val identifier: String,
    override val name: String,
    val accessMode: String,
    val required: Boolean,
    val dataType: ThingTSLDataType
) : ThingDataBase(identifier, name)
