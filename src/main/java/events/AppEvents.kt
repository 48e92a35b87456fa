package events

import kotlinx.coroutines.flow.MutableSharedFlow

/** App-wide events (written from their senders and MainActivity). */
sealed interface AppEvents {
    /** The user chose another language (LanguageSetActivity). */
    data object LanguageChanged : AppEvents
}

/**
 * The app-wide event channel. The last event is kept for a screen that starts collecting later
 * (MainActivity is stopped while the language screen is open); [reset] drops it once handled.
 */
object EventChannel {
    val events = MutableSharedFlow<AppEvents>(replay = 1, extraBufferCapacity = 1)

    fun reset() {
        events.resetReplayCache()
    }
}
