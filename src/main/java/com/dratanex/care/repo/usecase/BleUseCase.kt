package com.dratanex.care.repo.usecase

import app.device.product.PowerBankModel
import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleServerKind
import com.dratanex.care.domain.repo.BleSessionRepository
import com.dratanex.device.ble.BleDeviceSession

/**
 * The BLE sessions of the devices in use (kept by the session repository, one per MAC): found,
 * created for a model, and asked for their device-protocol command server.
 */
class BleUseCase(private val bleRepository: BleSessionRepository) {

    fun getBleSession(mac: String): BleDeviceSession? = bleRepository.getDeviceSession(mac) as? BleDeviceSession

    fun getOrCreateBleSession(mac: String?, model: PowerBankModel): Result<BleDeviceSession> = runCatching {
        require(!mac.isNullOrBlank()) { "BLE MAC is empty" }
        (bleRepository.getDeviceSession(mac) ?: bleRepository.createDeviceSession(mac, model)) as BleDeviceSession
    }

    suspend fun getBleCmdServer(session: BleDeviceSession): Result<AbstractBleCmdServer> =
        session.connect(BleServerKind.DeviceProtocol, null)

    /** Closes the link of [mac]; its session is kept for a later connect. */
    fun disconnectDevice(mac: String) = getBleSession(mac)?.disconnect()

    /** Drops the session of [mac] and closes its link. */
    fun releaseBleSession(mac: String) = bleRepository.releaseDevice(mac)
}
