/*
 * Exposes the LinearLayout root of an inflated layout and four children found by id: a UButton, a
 * UStateInputView and two TextViews. The constructor is private and there is no bind, so inflate
 * is the only way to build one, and the class cannot wrap a tree inflated elsewhere.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UButton
import com.dratanex.uikit.widget.UStateInputView

/** Binds layout cancel_account: the action button, the code input, where the code is sent, the warning text. */
class CancelAccountBinding private constructor(
    private val rootView: LinearLayout,
    val btnCancelAccount: UButton,
    val inputCode: UStateInputView,
    val tvPhoneEmail: TextView,
    val tvCancelTip: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CancelAccountBinding {
            val root = inflater.inflate(R.layout.cancel_account, parent, false)
            // The root is added only when attachToParent is true and parent is non-null; a null
            // parent with attachToParent true leaves the view detached.
            if (attachToParent) parent?.addView(root)
            return CancelAccountBinding(
                root as LinearLayout,
                root.requireViewById(R.id.btnCancelAccount),
                root.requireViewById(R.id.inputCode),
                root.requireViewById(R.id.tvPhoneEmail),
                root.requireViewById(R.id.tvCancelTip),
            )
        }
    }
}
