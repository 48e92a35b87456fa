/*
 * Binds activity_pb610_bind: its LinearLayout root, the Lottie connecting animation and the two
 * step TextViews of the guide. inflate always inflates unattached. It adds the root to parent only
 * when attachToParent is true and parent is non-null, so the defaults give a detached view. bind
 * can also wrap a root that was inflated elsewhere.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.iot.connect.R

/** Binds layout activity_pb610_bind (the connecting animation and the guide's two steps). */
class ActivityPb610BindBinding(
    private val rootView: LinearLayout,
    val lottieConnecting: LottieAnimationView,
    val tvStep1: TextView,
    val tvStep2: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ActivityPb610BindBinding {
            val root = inflater.inflate(R.layout.activity_pb610_bind, parent, false)
            // Because of the safe call, a true attachToParent does nothing when parent is null.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * requireViewById throws IllegalArgumentException for any missing id, and the cast throws
         * if the root is not a LinearLayout.
         */
        @JvmStatic
        fun bind(root: View): ActivityPb610BindBinding = ActivityPb610BindBinding(
            root as LinearLayout,
            root.requireViewById(R.id.lottie_connecting),
            root.requireViewById(R.id.tv_step1),
            root.requireViewById(R.id.tv_step2),
        )
    }
}
