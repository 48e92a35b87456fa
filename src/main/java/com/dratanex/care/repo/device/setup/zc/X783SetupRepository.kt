package com.dratanex.care.repo.device.setup.zc

import com.dratanex.care.domain.device.setup.model.BleScanDevice

/** The X783 desktop charger's setup: the ZC phases; [verifyMode] (a Wi-Fi reconfiguration) checks the bound user instead of writing it. */
class X783SetupRepository(device: BleScanDevice, verifyMode: Boolean) : BaseZCDeviceSetup(device, verifyMode) {
    override val tag: String = "X783Setup"
}
