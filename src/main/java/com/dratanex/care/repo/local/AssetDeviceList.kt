/*
 * Matches the top level of the device list JSON and holds its localDevice array, which defaults to
 * empty.
 */
package com.dratanex.care.repo.local

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

data class AssetDeviceList(
    @SerializedName("localDevice")
    val localDevice: List<LocalDeviceBean> = emptyList()
) : BaseBean
