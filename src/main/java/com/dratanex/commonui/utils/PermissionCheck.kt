/*
 * Reports true only when every platform permission that PermissionCompat resolves for this SDK
 * level is granted.
 */
package com.dratanex.commonui.utils

import android.os.Build
import androidx.core.content.ContextCompat
import com.dratanex.iot.connect.ui.user.PermissionActivity
import com.dratanex.permission.PermissionCompat

fun PermissionActivity.hasAllPermissions(permission: Permission): Boolean {
    return PermissionCompat.resolve(permission, Build.VERSION.SDK_INT).permissions.all {
        // 0 equals PackageManager.PERMISSION_GRANTED.
        ContextCompat.checkSelfPermission(this, it) == 0
    }
}
