/*
 * Describes a device by its name, software version info, wallpaper URL and file name, each with a
 * default value.
 */
package com.dratanex.network.dto.x783

import com.dratanex.care.domain.model.BaseBean

data class DeviceInfo(

    val deviceName: String="",

    val softwareVersionInfo: SoftwareVersionInfo= SoftwareVersionInfo(),

    val wallpaperUrl: String="",

    val fileName: String=""
) : BaseBean
