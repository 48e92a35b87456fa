/*
 * Pairs a FragmentActivity with a FragmentManager as one value object.
 */
package app.permission

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

data class PermissionUiHost(
    val activity: FragmentActivity,
    val fragmentManager: FragmentManager,
)
