/*
 * Holds the personal center's avatar and account rows as constructor properties, all resolved in
 * inflate before the binding exists. inflate passes no parent, so the root carries no layout
 * params from a container. requireViewById throws IllegalArgumentException for a missing id, so a
 * layout lacking any of the nine views fails at inflate time rather than yielding a partly filled
 * binding.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UListItemView

/** Binds layout activity_personal_center: the avatar header and the account rows. */
class PersonalCenterBinding private constructor(
    private val rootView: LinearLayout,
    val ivUserIcon: ImageView,
    val itemAccountHeadContainer: LinearLayout,
    val itemUserPhone: UListItemView,
    val itemUserName: UListItemView,
    val itemCountryArea: UListItemView,
    val itemChangePassword: UListItemView,
    val itemCancelAccount: UListItemView,
    val itemReactNativeDemo: UListItemView,
    val itemX776: UListItemView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PersonalCenterBinding {
            val root = inflater.inflate(R.layout.activity_personal_center, null, false)
            // The arguments are positional and must follow the constructor's parameter order. Each
            // requireViewById infers its view type from the matching parameter, so a wrong order
            // casts a view to the wrong class.
            return PersonalCenterBinding(
                root as LinearLayout,
                root.requireViewById(R.id.ivUserIcon),
                root.requireViewById(R.id.itemAccountHeadContainer),
                root.requireViewById(R.id.itemUserPhone),
                root.requireViewById(R.id.itemUserName),
                root.requireViewById(R.id.itemCountryArea),
                root.requireViewById(R.id.itemChangePassword),
                root.requireViewById(R.id.itemCancelAccount),
                root.requireViewById(R.id.itemReactNativeDemo),
                root.requireViewById(R.id.itemX776),
            )
        }
    }
}
