/*
 * Wraps a list of LocalDeviceBean entries, which defaults to an empty list rather than null.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean

data class AssetDeviceList(
    val localDevice: List<LocalDeviceBean> = emptyList()
):BaseBean
