/*
 * Wraps an already inflated FrameLayout and keeps no child references. bind only casts, so any
 * other root type throws ClassCastException.
 */
package app.ui.binding

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding

/** Binds layout fragment_home_events (the Event tab: an empty page). */
class FragmentHomeEventsBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentHomeEventsBinding = FragmentHomeEventsBinding(view as FrameLayout)
    }
}
