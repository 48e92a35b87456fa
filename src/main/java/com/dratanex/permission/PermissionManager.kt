package com.dratanex.permission

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume

/** Asks the user for platform permissions through the host activity's result registry. */
object PermissionManager {
    private val nextKey = AtomicInteger()

    /**
     * Requests every platform permission in [permissions] that is still missing and returns the
     * grant of each; [host] gives the requesting fragment or activity.
     */
    suspend fun request(
        host: () -> Any,
        permissions: List<ResolvedPermissions>,
        showSystemDialog: Boolean,
        showCustomDialog: Boolean,
    ): Map<String, Boolean> {
        val activity = when (val h = host()) {
            is Fragment -> h.requireActivity()
            is ComponentActivity -> h
            else -> return emptyMap()
        }
        val names = permissions.flatMap { it.permissions }.distinct()
        if (names.isEmpty() || !showSystemDialog) return emptyMap()
        return suspendCancellableCoroutine { cont ->
            var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
            launcher = activity.activityResultRegistry.register(
                "permission_${nextKey.incrementAndGet()}",
                ActivityResultContracts.RequestMultiplePermissions(),
            ) { result ->
                launcher?.unregister()
                if (cont.isActive) cont.resume(result)
            }
            cont.invokeOnCancellation { launcher.unregister() }
            launcher.launch(names.toTypedArray())
        }
    }
}
