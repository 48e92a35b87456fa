/*
 * Holds a type string and two flags, defaulting to empty and false.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class PermissionChangedPayload(
    val type: String = "",
    val granted: Boolean = false,
    val showAlert: Boolean = false,
) : BaseBean
