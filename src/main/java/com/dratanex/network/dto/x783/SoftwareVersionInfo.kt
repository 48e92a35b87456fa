/*
 * Pairs a version name with an integer version code, which default to empty and zero.
 */
package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

data class SoftwareVersionInfo(
    val versionName: String = "",
    val versionCode:Int = 0
):BaseBean
