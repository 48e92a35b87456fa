package com.ixleto.iot.appsdk.libthing.model

import java.io.Serializable

/** What every thing-model element (property, event, service, parameter) has: identifier and name. */
open class ThingDataBase(
    open val identifier: String,
    open val name: String
) : Serializable
