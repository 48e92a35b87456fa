package com.dratanex.care.repo.device.setup.power

import com.dratanex.care.domain.device.setup.model.BleScanDevice

/** The setup of a PB610 reached over BLE: the bind check and the authenticated connect of [BasePowerDeviceSetup]. */
class PowerBankBleSetupRepository(initialDevice: BleScanDevice) : BasePowerDeviceSetup(initialDevice)
