/*
 * Read-only pair of license code and platform config strings, empty by default.
 */
package com.dratanex.network.dto

import com.dratanex.care.domain.model.BaseBean

data class LicenseBody(
    val sdkLicenseCode: String = "",
    val platformConfig: String = ""
) : BaseBean
