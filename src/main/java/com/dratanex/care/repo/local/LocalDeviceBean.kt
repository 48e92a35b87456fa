/*
 * One device entry from the asset JSON, where productName and image map to the name and icon
 * fields, each defaulting to empty.
 */
package com.dratanex.care.repo.local

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean
import java.io.Serializable

data class LocalDeviceBean(
    @SerializedName("productName")
    val localDeviceName: String = "",
    @SerializedName("image")
    val localIcon: String = ""
) : Serializable, BaseBean
