package com.ixleto.iot.appsdk.libsignaling.model

/**
 * Desc: 单个设备的接入地址
 */
data class DeviceRegionInfo(
    override val region: String,
    override val serviceAddresses: Map<String, RegionAddress>?,
    var startTime: Long,
    var endTime: Long? = null,
) : RegionInfo(region, serviceAddresses)
