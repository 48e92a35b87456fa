/*
 * Immutable state for a device-search screen: the screen phase, the scanning flag, the found
 * devices and the completion flag.
 */
package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.BaseBean

data class FindState(
    val screenState: FindScreenState = FindScreenState.Idle,
    val isScanning: Boolean = false,
    val deviceList: List<BleScanDevice> = emptyList(),
    val scanComplete: Boolean = false,
) : BaseBean
