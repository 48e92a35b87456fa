/*
 * Holds the current property map of one thing model and merges raw device updates into it. Each
 * raw map goes through a ThingDataCleaner, which produces typed property states. An observed event
 * carries all of those states. The states are merged into the StateFlow, and only the entries that
 * differ are published as a changed event. Both public methods are synchronized, so each
 * read-modify-write of the whole map happens alone.
 */
package devicedata.state

import app.device.factory.DeviceServiceFactory
import app.device.factory.ThingModelDefinition
import app.device.factory.ThingCleanSource
import app.device.factory.ThingPropertyState
import com.dratanex.devicedatastateport.cleaner.ThingDataCleaner
import com.dratanex.devicedatastateport.cleaner.ThingSourceChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class DeviceDataStateStore(private val definition: ThingModelDefinition) {
    private val processor: DeviceServiceFactory = ThingDataCleaner()

    private val stateFlow = MutableStateFlow<Map<String, ThingPropertyState>>(emptyMap())
    val states: StateFlow<Map<String, ThingPropertyState>> = stateFlow.asStateFlow()

    /**
     * With no replay and 16 extra slots, tryEmit drops an event when a subscriber's buffer is full
     * and loses it when no one is collecting.
     */
    private val changedEvents = MutableSharedFlow<DeviceDataStateChangedEvent>(extraBufferCapacity = 16)
    val changedEventsFlow: SharedFlow<DeviceDataStateChangedEvent> = changedEvents.asSharedFlow()

    private val observedEvents = MutableSharedFlow<DeviceDataStateObservedEvent>(extraBufferCapacity = 16)

    // The BLE pipeline applies replies and notifications from two collectors at once; each update
    // reads and replaces the whole map, so updates are serialized or one would drop the other's keys.
    @Synchronized
    fun applyRawUpdate(raw: Map<String, Any>, source: ThingCleanSource) {
        // An empty input reaches neither the processor nor any flow.
        if (raw.isEmpty()) return

        val result = processor.create(raw, definition, source)

        // This event fires for every non-empty result, even when every property matches the stored
        // state.
        val observed = result.properties.takeIf { it.isNotEmpty() }
        if (observed != null) {
            observedEvents.tryEmit(
                DeviceDataStateObservedEvent(
                    productKey = definition.productKey,
                    properties = observed,
                    source = source,
                )
            )
        }

        // Keys absent from this result keep their earlier entries, so the map accumulates across
        // updates rather than being replaced.
        val changed =
            if (result.properties.isEmpty()) {
                emptyMap()
            } else {
                val current = stateFlow.value
                val next = current.toMutableMap()
                val changedOut = mutableMapOf<String, ThingPropertyState>()
                for ((key, prop) in result.properties) {
                    val old = current[key]
                    // Only value, display and sourceChannel count. For example, an old value of 20
                    // and a new value of 21 on the same channel is a change, while a repeat of 20
                    // with the same display and channel is skipped.
                    val isChanged = old == null ||
                        old.value != prop.value ||
                        old.display != prop.display ||
                        old.sourceChannel != prop.sourceChannel
                    if (isChanged) {
                        next[key] = prop
                        changedOut[key] = prop
                    }
                }
                // The map is written only when something differs, so subscribers see no new state
                // for a repeat update.
                if (changedOut.isNotEmpty()) {
                    stateFlow.value = next
                }
                changedOut
            }

        if (changed.isNotEmpty()) {
            changedEvents.tryEmit(
                DeviceDataStateChangedEvent(
                    productKey = definition.productKey,
                    changedProperties = changed,
                    source = source,
                )
            )
        }
    }

    @Synchronized
    fun removeBySource(sourceChannel: ThingSourceChannel) {
        // Drops every entry reported by that channel, and emits no changed event for the removal.
        val current = stateFlow.value
        val next = current.filterValues { it.sourceChannel != sourceChannel }
        stateFlow.value = next
    }
}
