/*
 * Holds the change password screen's views: the phone or email text, the code and password inputs
 * and the completion button. inflate creates the layout and hands it to bind, which looks each
 * view up in the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UButton
import com.dratanex.uikit.widget.UStateInputView

/** Binds layout activity_change_password. */
class ActivityChangePasswordBinding private constructor(
    private val rootView: LinearLayout,
    val tvPhoneEmail: TextView,
    val inputCode: UStateInputView,
    val inputPassword: UStateInputView,
    val btnCompleteReset: UButton,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ActivityChangePasswordBinding {
            // Inflated against the parent but not attached by the inflater. With attachToParent
            // true the root is added afterwards; with no parent that flag has no effect.
            val root = inflater.inflate(R.layout.activity_change_password, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each lookup throws when its id is missing, so a layout out of step with this class fails
         * here rather than later.
         */
        @JvmStatic
        fun bind(root: View): ActivityChangePasswordBinding = ActivityChangePasswordBinding(
            root as LinearLayout,
            root.requireViewById(R.id.tvPhoneEmail),
            root.requireViewById(R.id.inputCode),
            root.requireViewById(R.id.inputPassword),
            root.requireViewById(R.id.btnCompleteReset),
        )
    }
}
