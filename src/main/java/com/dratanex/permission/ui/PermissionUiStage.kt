package com.dratanex.permission.ui

/**
 * Permission request UI stage.
 *
 * - [RATIONALE]: explains why the permission is needed.
 * - [DENIED_SETTINGS]: shown after the permission was denied.
 */
enum class PermissionUiStage {
    /**
     * The dialog stores stages by name and reads them back with valueOf.
     */
    RATIONALE,
    DENIED_SETTINGS
}
