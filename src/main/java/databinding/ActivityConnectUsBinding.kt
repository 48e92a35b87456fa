/*
 * Binds the contact page: its root, a back button and three rows for website, mail and phone, each
 * with its text view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R

/** Binds layout activity_connect_us. */
class ActivityConnectUsBinding private constructor(
    private val rootView: LinearLayout,
    val llRoot: LinearLayout,
    val back: ImageView,
    val llAboutWebsite: LinearLayout,
    val tvAboutWebsite: TextView,
    val llAboutMail: LinearLayout,
    val tvAboutMail: TextView,
    val llAboutPhone: LinearLayout,
    val tvAboutPhone: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates against the parent for layout params, attaches only when asked, then binds.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ActivityConnectUsBinding {
            val root = inflater.inflate(R.layout.activity_connect_us, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * llRoot is the root itself, passed twice, so llRoot and getRoot return the same
         * LinearLayout. The other lookups throw on a missing id.
         */
        @JvmStatic
        fun bind(root: View): ActivityConnectUsBinding = ActivityConnectUsBinding(
            root as LinearLayout,
            root,
            root.requireViewById(R.id.back),
            root.requireViewById(R.id.llAboutWebsite),
            root.requireViewById(R.id.tvAboutWebsite),
            root.requireViewById(R.id.llAboutMail),
            root.requireViewById(R.id.tvAboutMail),
            root.requireViewById(R.id.llAboutPhone),
            root.requireViewById(R.id.tvAboutPhone),
        )
    }
}
