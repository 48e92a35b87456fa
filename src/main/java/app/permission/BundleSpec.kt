package app.permission

/** Where SingleShotDispatcher hands its action on (its delegate and itself). */
interface BundleSpec {
    fun dispatch(action: Action)
}

/** What a BundleSpec dispatches. */
interface Action
