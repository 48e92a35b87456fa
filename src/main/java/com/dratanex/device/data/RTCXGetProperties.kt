/*
 * Gson-mapped property snapshot: a timestamp plus, for each property key, a list of timestamped
 * values.
 */
package com.dratanex.device.data

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

data class RTCXGetProperties(
    @SerializedName("time") val time: Long = 0L,
    @SerializedName("propertyMap") val propertyMap: Map<String, List<ThingPropertyValue>> = emptyMap(),
) : BaseBean
