/*
 * One timestamped property value; value is typed Any, so its runtime type follows the JSON.
 */
package com.dratanex.device.data

import com.google.gson.annotations.SerializedName
import com.dratanex.care.domain.model.BaseBean

data class ThingPropertyValue(
    @SerializedName("time") val time: Long = 0L,
    @SerializedName("value") val value: Any,
) : BaseBean
