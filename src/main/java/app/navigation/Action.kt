package app.navigation

/**
 * State of a device link as the BLE session reports it: Paused (not started, or dropped), Active
 * (connecting), Idle (connected and ready), Dispatch (failed, with its reason), Finished
 * (disconnected on request).
 */
sealed class Action {
    object Paused : Action()
    object Active : Action()
    object Idle : Action()
    object Finished : Action()
    data class Dispatch(val text: Text) : Action()
}

/** A message shown for a state: text given as it is, or text of a resource. */
sealed class Text {
    abstract val text: String

    data class LiteralText(override val text: String) : Text()
    data class ResourceText(override val text: String) : Text()
}
