/*
 * Change notice for one product, holding only the properties whose value, display or source
 * channel differed.
 */
package devicedata.state

import app.device.factory.ThingCleanSource
import app.device.factory.ThingPropertyState

data class DeviceDataStateChangedEvent(
    val productKey: String,
    val changedProperties: Map<String, ThingPropertyState>,
    val source: ThingCleanSource,
)
