/*
 * Resolves the back-pressed dispatcher owner for a composition by trying three sources in order
 * and stopping at the first hit. The composition local comes first, then tags on the view and its
 * ancestors, then the context chain.
 */
package androidx.activity.compose

import android.content.Context
import android.content.ContextWrapper
import android.view.View

import androidx.activity.g0_2
import androidx.compose.runtime.d0_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

import com.dratanex.iot.connect.R

import viewtree.ViewTreeParents

object m_2 {
    // Returns null by default
    @JvmField
    val a = d0_2<Any?>(l_2(0))

    /**
     * Get the current back-pressed dispatcher owner: the provided composition local value, else the
     * owner tagged on the view tree, else the first owner found in the context chain.
     */
    @JvmStatic
    fun a(composer: i_2): g0_2? {
        var owner = composer.U(a) as g0_2?
        if (owner == null) {
            // Each branch calls T with its own constant and then N, so the two calls stay paired
            // on every path.
            composer.T(1208426157)
            var view: View? = composer.U(LocalView) as View
            while (view != null) {
                owner = view.getTag(R.id.view_tree_on_back_pressed_dispatcher_owner) as? g0_2
                if (owner != null) {
                    break
                }
                // The climb ends at the root, once the parent is no longer a View.
                view = ViewTreeParents.parentOf(view) as? View
            }
            composer.N()
        } else {
            composer.T(1208423708)
            composer.N()
        }
        if (owner == null) {
            composer.T(1208428160)
            var contextOwner: g0_2? = null
            var context = composer.U(LocalContext) as Context?
            while (context is ContextWrapper) {
                if (context is g0_2) {
                    contextOwner = context
                    break
                }
                context = context.baseContext
            }
            composer.N()
            return contextOwner
        }
        composer.T(1208423789)
        composer.N()
        return owner
    }
}
