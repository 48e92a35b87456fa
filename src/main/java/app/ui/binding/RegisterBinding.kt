/*
 * Exposes the registration form's inputs and labels as typed properties. inflate creates the root,
 * optionally adds it to parent, and delegates to bind. Callers that already hold an inflated
 * ScrollView can use bind directly. bind resolves every view with requireViewById, so a missing id
 * throws IllegalArgumentException before the binding exists.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UTermsView

/** Binds layout activity_register. */
class RegisterBinding private constructor(
    private val rootView: ScrollView,
    val titleText: TextView,
    val envText: TextView,
    val accountInput: EditText,
    val codeRow: View,
    val verificationCodeInput: EditText,
    val sendCodeText: TextView,
    val passwordInput: EditText,
    val errorText: TextView,
    val termsView: UTermsView,
) : ViewBinding {
    override fun getRoot(): ScrollView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): RegisterBinding {
            val root = inflater.inflate(R.layout.activity_register, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): RegisterBinding = RegisterBinding(
            root as ScrollView,
            root.requireViewById(R.id.titleText),
            root.requireViewById(R.id.envText),
            root.requireViewById(R.id.accountInput),
            root.requireViewById(R.id.codeRow),
            root.requireViewById(R.id.verificationCodeInput),
            root.requireViewById(R.id.sendCodeText),
            root.requireViewById(R.id.passwordInput),
            root.requireViewById(R.id.errorText),
            root.requireViewById(R.id.termsView),
        )
    }
}
