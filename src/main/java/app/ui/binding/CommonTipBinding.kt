/*
 * Binds a LinearLayout root holding an ImageView, three TextViews and two Buttons. They are
 * resolved by id either straight after inflation or, through bind, on an existing tree.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout common_tip: an image, a title, a description, a tip and two buttons. */
class CommonTipBinding(
    private val rootView: LinearLayout,
    val ivProductImage: ImageView,
    val tvTitle: TextView,
    val tvDesc: TextView,
    val tvTip: TextView,
    val btnPrimary: Button,
    val btnSecondary: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): CommonTipBinding {
            // attachToRoot stays false so the inflater returns the layout's own root rather than
            // parent, which bind must cast to LinearLayout.
            val root = inflater.inflate(R.layout.common_tip, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each lookup uses findViewById with !!, so a missing id fails with a NullPointerException
         * at that argument; a root that is not a LinearLayout fails the cast before any lookup
         * runs.
         */
        @JvmStatic
        fun bind(root: View): CommonTipBinding = CommonTipBinding(
            root as LinearLayout,
            root.findViewById(R.id.ivProductImage)!!,
            root.findViewById(R.id.tvTitle)!!,
            root.findViewById(R.id.tvDesc)!!,
            root.findViewById(R.id.tvTip)!!,
            root.findViewById(R.id.btnPrimary)!!,
            root.findViewById(R.id.btnSecondary)!!,
        )
    }
}
