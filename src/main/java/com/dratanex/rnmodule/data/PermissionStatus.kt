package com.dratanex.rnmodule.data

/** A permission's state as the RN permission answers report it (CheckPermissionData, MultiplePermissionsResultItem). */
enum class PermissionStatus {
    /** Not asked yet: the default of both answers. */
    NOT_DETERMINED,
}
