/*
 * Carries a local device name and icon string; being Serializable, instances can go through Java
 * serialization.
 */
package com.dratanex.iot.connect.data

import com.dratanex.care.domain.model.BaseBean
import java.io.Serializable

data class LocalDeviceBean(
    /** 本地设备名称 */
    val localDeviceName: String = "",
    /** 本地图标 */
    val localIcon: String = ""
) : Serializable, BaseBean
