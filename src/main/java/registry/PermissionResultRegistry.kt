package registry

import action.PermissionAction
import java.util.concurrent.ConcurrentHashMap

/** Who waits for the answer of each shown permission dialog, by the dialog's id. */
object PermissionResultRegistry {
    /** Receives the answer of one dialog. */
    fun interface Callback {
        fun onAction(action: PermissionAction)
    }

    @JvmField
    val callbacks = ConcurrentHashMap<String, Callback>()
}
