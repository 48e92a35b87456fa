/*
 * Inflates activity_information_protection without a parent and keeps its LinearLayout root and
 * six list-item views. Each item is looked up by id once, so callers read typed fields instead of
 * searching the view tree.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UListItemView

/** Binds layout activity_information_protection. */
class ActivityInformationProtectionBinding private constructor(
    private val rootView: LinearLayout,
    val itemUserAgreement: UListItemView,
    val itemPrivacyPolicy: UListItemView,
    val itemCollectionList: UListItemView,
    val itemSharingList: UListItemView,
    val itemSystemPermission: UListItemView,
    val itemWithdrawConsent: UListItemView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityInformationProtectionBinding {
            // A null parent with attachToParent false gives the root no layout params from a
            // container, so the caller must set it as the content view itself.
            val root = inflater.inflate(R.layout.activity_information_protection, null, false)
            // requireViewById throws if any of the six ids is missing, and the cast throws if the
            // root is not a LinearLayout. Either way the layout mismatch surfaces at inflate time.
            return ActivityInformationProtectionBinding(
                root as LinearLayout,
                root.requireViewById(R.id.item_user_agreement),
                root.requireViewById(R.id.item_privacy_policy),
                root.requireViewById(R.id.item_collection_list),
                root.requireViewById(R.id.item_sharing_list),
                root.requireViewById(R.id.item_system_permission),
                root.requireViewById(R.id.item_withdraw_consent),
            )
        }
    }
}
