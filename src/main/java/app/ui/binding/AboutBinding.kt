/*
 * Inflates activity_about with no parent and binds its six UListItemView rows: version, website,
 * mail, phone, information protection and contact. Each row is fetched with requireViewById, so a
 * layout that lacks any of these ids throws IllegalArgumentException inside inflate instead of
 * leaving a null field.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UListItemView

/** Binds layout activity_about: the version, contact and link rows. */
class AboutBinding private constructor(
    private val rootView: LinearLayout,
    val itemAboutVersion: UListItemView,
    val itemAboutWebsite: UListItemView,
    val itemAboutMail: UListItemView,
    val itemAboutPhone: UListItemView,
    val itemInfoProtect: UListItemView,
    val itemConnectUs: UListItemView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): AboutBinding {
            // With a null parent the root is not attached to anything; the caller attaches getRoot
            // itself.
            val root = inflater.inflate(R.layout.activity_about, null, false)
            // The cast requires the layout root to be a LinearLayout, or ClassCastException is
            // thrown.
            return AboutBinding(
                root as LinearLayout,
                root.requireViewById(R.id.item_about_version),
                root.requireViewById(R.id.item_about_website),
                root.requireViewById(R.id.item_about_mail),
                root.requireViewById(R.id.item_about_phone),
                root.requireViewById(R.id.item_info_protect),
                root.requireViewById(R.id.item_connect_us),
            )
        }
    }
}
