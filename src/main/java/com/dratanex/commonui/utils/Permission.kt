package com.dratanex.commonui.utils

/** The app's permission groups; PermissionCompat maps each to the platform permissions of an SDK level. */
enum class Permission {
    Ble,
    Bluetooth,
    Location,
    CAMERA,
}
