/*
 * Maps a raw incoming key to a property identifier for a model definition; the companion's
 * identity resolver returns keys unchanged.
 */
package com.dratanex.devicedatastateport.cleaner

import app.device.factory.ThingModelDefinition

interface KeyResolver {
    fun resolveKey(rawKey: String, definition: ThingModelDefinition): String

    companion object {
        val identity: KeyResolver = object : KeyResolver {
            override fun resolveKey(rawKey: String, definition: ThingModelDefinition): String = rawKey
        }
    }
}
