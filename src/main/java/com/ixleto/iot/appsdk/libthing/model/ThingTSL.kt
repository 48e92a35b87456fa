/*
 * Groups a thing model's profile, services, properties and events.
 */
package com.ixleto.iot.appsdk.libthing.model

/**
 * Of these three lists, only events may be null.
 */
data class ThingTSL(
    val schema: String?,
    val profile: ThingTSLProfile?,
    val link: String?,
    val services: List<ThingTSLService>,
    val properties: List<ThingTSLProperty>,
    val events: List<ThingTSLEvent>?,
    val message: String?,
    val localizedMsg: String? = null
)
