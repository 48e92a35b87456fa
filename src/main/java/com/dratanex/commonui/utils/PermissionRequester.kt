/*
 * Suspending permission requests for fragments and activities. Each Permission is mapped to a
 * system permission for the running SDK level by PermissionCompat.resolve, then passed to
 * PermissionManager.request along with a lambda that returns the receiver, and the outcome is
 * wrapped by PermissionResult.of. The fragment variant always enables the custom dialog, while the
 * activity variant lets the caller turn it off. PermissionRequester forwards to the activity
 * variant with its default, and every entry point must be called from a coroutine.
 */
package com.dratanex.commonui.utils

import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dratanex.permission.PermissionCompat
import com.dratanex.permission.PermissionManager
import com.dratanex.permission.PermissionResult

suspend fun Fragment.requestPermissions(
    permissions: Array<Permission>
): PermissionResult {
    val systemPermissions = permissions.map {
        PermissionCompat.resolve(it, Build.VERSION.SDK_INT)
    }

    return PermissionManager.request(
        { this@requestPermissions },
        systemPermissions,
        showSystemDialog = true,
        showCustomDialog = true
    ).let(PermissionResult::of)
}

suspend fun FragmentActivity.requestPermissions(
    permissions: Array<Permission>,
    showCustomDialog: Boolean = true
): PermissionResult {
    val systemPermissions = permissions.map {
        PermissionCompat.resolve(it, Build.VERSION.SDK_INT)
    }

    return PermissionManager.request(
        { this@requestPermissions },
        systemPermissions,
        showSystemDialog = true,
        showCustomDialog = showCustomDialog
    ).let(PermissionResult::of)
}

/** The requester as its callers name it: `PermissionRequester.requestPermissions(activity, permissions)`. */
object PermissionRequester {
    suspend fun requestPermissions(activity: FragmentActivity, permissions: Array<Permission>): PermissionResult =
        activity.requestPermissions(permissions)
}
