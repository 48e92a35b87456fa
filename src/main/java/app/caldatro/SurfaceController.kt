package app.caldatro

import android.view.View

interface SurfaceController {
    /** Stops the surface and suspends until it is detached. */
    suspend fun attach()

    val view: View

    fun start()

    fun stop()
}
