package com.dratanex.uikit.dialog

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Location-permission helper the device-found dialog asks before it shows a device's MAC address. */
object PermissionLocationDialog {
    fun requirePermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
