/*
 * Holds the downloadUrl and version strings plus an md5 that may be null.
 */
package com.dratanex.rnmodule.data

import com.dratanex.care.domain.model.BaseBean

data class CaseDownloadParams(
    val downloadUrl: String = "",
    val version: String = "",
    val md5: String? = null
) : BaseBean
