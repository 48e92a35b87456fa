/*
 * Binds a ScrollView root with thirteen children: eight TextViews, three EditTexts, a plain View
 * and a UTermsView. The constructor is private, so instances come from inflate or from bind. bind
 * resolves all thirteen ids in one pass and fails on the first one that is missing.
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

/** Binds layout activity_login. */
class LoginBinding private constructor(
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
    val codeTab: TextView,
    val passwordTab: TextView,
    val registerText: TextView,
    val forgotPasswordText: TextView,
) : ViewBinding {
    /**
     * The return type is ScrollView, so callers can use ScrollView methods on the root without
     * casting.
     */
    override fun getRoot(): ScrollView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LoginBinding {
            val root = inflater.inflate(R.layout.activity_login, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Arguments are positional, and the eight TextView lookups share one type, so reordering
         * them still compiles but binds fields to the wrong views. codeRow is typed as a plain
         * View, so any view class behind that id passes the cast.
         */
        @JvmStatic
        fun bind(root: View): LoginBinding = LoginBinding(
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
            root.requireViewById(R.id.codeTab),
            root.requireViewById(R.id.passwordTab),
            root.requireViewById(R.id.registerText),
            root.requireViewById(R.id.forgotPasswordText),
        )
    }
}
