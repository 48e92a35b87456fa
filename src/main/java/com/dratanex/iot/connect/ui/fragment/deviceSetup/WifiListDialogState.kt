/*
 * Holds the wifi list dialog's state: a loading flag, remembered networks, a network list whose
 * default null differs from empty, and the band type.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup

import com.dratanex.care.domain.model.BaseBean
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.iot.connect.domain.WifiBandType

data class WifiListDialogState(
    val isLoadingList: Boolean = false,
    val rememberWifiList: List<WifiInfo> = emptyList(),
    val wifiList: List<WifiInfo>? = null,
    val wifiBandType: WifiBandType = WifiBandType.UNKNOWN
) : BaseBean
