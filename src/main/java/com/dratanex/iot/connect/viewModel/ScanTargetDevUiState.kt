/*
 * Immutable snapshot of a BLE scan screen: permission, Bluetooth and location-service flags, the
 * scan flag, found devices and pairing-guide data.
 */
package com.dratanex.iot.connect.viewModel

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.commonui.viewmodel.UiState
import com.dratanex.iot.connect.guide.GuideDisplayData

data class ScanTargetDevUiState(
    val hasBlePermission: Boolean = false,
    val isSupportBle: Boolean = true,
    val isEnableBle: Boolean = true,
    val isLocationServiceEnabled: Boolean = true,
    val scanning: Boolean = false,
    val isPermissionDenied: Boolean = false,
    val deviceList: ArrayList<BleScanDevice> = ArrayList(),
    val pairingGuideResolved: Boolean = false,
    val pairingGuideDeviceKey: String? = null,
    val pairingGuideDisplayData: GuideDisplayData? = null,
) : UiState, BaseBean {
    val showDeviceList: Boolean
        get() = deviceList.isNotEmpty()

    /**
     * While scanning is true this returns false even with no devices, so an unfinished scan never
     * counts as empty.
     */
    fun isEmptyResult(): Boolean = !scanning && deviceList.isEmpty()

    fun isScanDone() = !scanning
}
