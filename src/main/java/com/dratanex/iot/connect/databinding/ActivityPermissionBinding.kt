/*
 * Inflates activity_permission with no parent and keeps its LinearLayout root and four permission
 * list items. The items are fetched by id once, so callers use typed fields.
 */
package com.dratanex.iot.connect.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dratanex.iot.connect.R
import com.dratanex.uikit.widget.UListItemView

/** Binds layout activity_permission. */
class ActivityPermissionBinding private constructor(
    private val rootView: LinearLayout,
    val itemBluetooth: UListItemView,
    val itemLocation: UListItemView,
    val itemCamera: UListItemView,
    val itemSettings: UListItemView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPermissionBinding {
            val root = inflater.inflate(R.layout.activity_permission, null, false)
            // The ids carry an item_permission_ prefix that the field names drop. requireViewById
            // throws if any id is absent, and the cast throws if the root is not a LinearLayout.
            return ActivityPermissionBinding(
                root as LinearLayout,
                root.requireViewById(R.id.item_permission_bluetooth),
                root.requireViewById(R.id.item_permission_location),
                root.requireViewById(R.id.item_permission_camera),
                root.requireViewById(R.id.item_permission_settings),
            )
        }
    }
}
