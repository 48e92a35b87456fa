/*
 * Maps each app Permission to the platform permissions it needs on a given SDK level.
 * PermissionCheck resolves the Bluetooth set for the running SDK_INT and tests each entry with
 * ContextCompat.
 */
package com.dratanex.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.dratanex.commonui.utils.Permission

/** The platform permissions one app permission needs on an SDK level. */
data class ResolvedPermissions(val permission: Permission, val permissions: List<String>)

object PermissionCompat {
    fun resolve(permission: Permission, sdk: Int): ResolvedPermissions = ResolvedPermissions(
        permission,
        when (permission) {
            // From S (API 31) Bluetooth needs the scan and connect permissions; below S the same
            // two location permissions are asked instead.
            Permission.Ble, Permission.Bluetooth ->
                if (sdk >= Build.VERSION_CODES.S) listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                else listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // On S and later Location resolves to an empty list, so a request built from it asks
            // for nothing.
            Permission.Location ->
                if (sdk >= Build.VERSION_CODES.S) emptyList()
                else listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            Permission.CAMERA -> listOf(Manifest.permission.CAMERA)
        },
    )
}

object PermissionCheck {
    /** True when every Bluetooth permission of the running SDK is granted. */
    fun hasBlePermission(context: Context): Boolean =
        PermissionCompat.resolve(Permission.Ble, Build.VERSION.SDK_INT).permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
