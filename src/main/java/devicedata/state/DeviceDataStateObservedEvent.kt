/*
 * Carries every property one processed update produced, whether or not it changed.
 */
package devicedata.state

import app.device.factory.ThingCleanSource
import app.device.factory.ThingPropertyState

data class DeviceDataStateObservedEvent(
    val productKey: String,
    val properties: Map<String, ThingPropertyState>,
    val source: ThingCleanSource,
)
