package com.dratanex.care.repo.device.setup.zc

import com.dratanex.care.repo.usecase.BleUseCase
import logging.AppLogger
import org.koin.core.component.get

/** Releases the BLE session of [bleMac] that [setup] found open (or never used for a connect). */
internal fun disposeSession(setup: BaseZCDeviceSetup, bleMac: String) {
    AppLogger.i(setup.tag, "disposeSession: $bleMac")
    setup.get<BleUseCase>().releaseBleSession(bleMac)
}

/** Ends the connection [setup] made to [bleMac]: the link is closed and the session released. */
internal fun performConnectDispose(setup: BaseZCDeviceSetup, bleMac: String) {
    AppLogger.i(setup.tag, "performConnectDispose: $bleMac")
    val ble = setup.get<BleUseCase>()
    ble.getBleSession(bleMac)?.disconnect()
    ble.releaseBleSession(bleMac)
}
