package com.dratanex.permission

/** The outcome of a permission request: granted when every asked platform permission was given. */
sealed class PermissionResult {
    object Granted : PermissionResult()
    data class Denied(val denied: List<String>) : PermissionResult()

    companion object {
        fun of(grants: Map<String, Boolean>): PermissionResult {
            val denied = grants.filterValues { !it }.keys.toList()
            return if (denied.isEmpty()) Granted else Denied(denied)
        }
    }
}
