package app.caldatro

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Host activity of each live surface of one engine (by surface key), and the activity that got a
 * surface last. Lifecycle calls from an activity that holds no live surface are stale.
 */
class SurfaceHostRegistry {
    val hosts = LinkedHashMap<Any, Activity>()
    var latest: WeakReference<Activity>? = null

    fun isLiveHost(activity: Activity): Boolean = synchronized(this) { hosts.containsValue(activity) }

    fun removeHost(activity: Activity) {
        synchronized(this) {
            hosts.values.removeAll { it === activity }
            if (latest?.get() === activity) latest = null
        }
    }

    fun removeKey(key: Any) {
        synchronized(this) { hosts.remove(key) }
    }
}
