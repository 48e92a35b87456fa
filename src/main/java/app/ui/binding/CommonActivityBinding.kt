/*
 * Inflates one layout and keeps its LinearLayout root plus two plain Views and a FrameLayout found
 * by id. Only inflate creates it, and it takes no parent.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout layout_common_activity: inset spacers above and below the page container. */
class CommonActivityBinding private constructor(
    private val rootView: LinearLayout,
    val scrollTop: View,
    val container: FrameLayout,
    val scrollBottom: View,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): CommonActivityBinding {
            // With a null parent the inflater has nothing to generate LayoutParams from, so the
            // root's own layout_ attributes are dropped; whoever adds the root later must supply
            // the params.
            val root = inflater.inflate(R.layout.layout_common_activity, null, false)
            return CommonActivityBinding(
                root as LinearLayout,
                root.requireViewById(R.id.scroll_top),
                root.requireViewById(R.id.container),
                root.requireViewById(R.id.scroll_bottom),
            )
        }
    }
}
