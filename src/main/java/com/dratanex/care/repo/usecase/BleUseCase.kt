package com.dratanex.care.repo.usecase

import app.device.product.PowerBankModel
import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleServerKind
import com.dratanex.device.ble.BleDeviceSession
import java.util.concurrent.ConcurrentHashMap

/**
 * The BLE sessions of the devices in use, one per MAC: found, created for a model, and asked for
 * their device-protocol command server.
 */
class BleUseCase {
    private val sessions = ConcurrentHashMap<String, BleDeviceSession>()

    fun getBleSession(mac: String): BleDeviceSession? = sessions[mac]

    fun getOrCreateBleSession(mac: String?, model: PowerBankModel): Result<BleDeviceSession> = runCatching {
        require(!mac.isNullOrBlank()) { "BLE MAC is empty" }
        sessions.getOrPut(mac) { BleDeviceSession(mac, model, null) }
    }

    suspend fun getBleCmdServer(session: BleDeviceSession): Result<AbstractBleCmdServer> =
        session.connect(BleServerKind.DeviceProtocol, null)

    /** Drops the session of [mac] and closes its link. */
    fun releaseBleSession(mac: String) {
        sessions.remove(mac)?.release()
    }
}
