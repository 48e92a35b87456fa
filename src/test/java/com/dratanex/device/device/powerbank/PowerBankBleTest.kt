package com.dratanex.device.device.powerbank

import app.device.product.PowerBankModel
import com.dratanex.care.domain.channel.ble.BleServerKind
import com.dratanex.care.repo.BleRepositoryImpl
import com.dratanex.device.ble.BleDeviceSession
import com.dratanex.device.ble.GattStandInLink
import com.dratanex.device.ble.GattStandInLink.Companion.runOnLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A PB610 over BLE answers the schema's commands through PowerBankBleServer; fragmented replies are joined. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PowerBankBleTest {
    @Test
    fun schemaCommandsOverBle() {
        val pb = Pb610BlePowerBank(maxMtu = 23)     // 20-byte notifications: replies come in fragments
        val link = GattStandInLink("AA:BB:CC:DD:EE:61", pb)
        val repository = BleRepositoryImpl(RuntimeEnvironment.getApplication())
        val session = repository.createDeviceSession(link.mac, PowerBankModel.PowerBankType.PowerBankType196614) as BleDeviceSession
        // awaitReady must succeed before connect. Both run inside runOnLink, which keeps the main
        // looper turning while they suspend, because that is where the shadowed GATT callbacks
        // land.
        val server = runOnLink {
            session.awaitReady(10_000).getOrThrow()
            session.connect(BleServerKind.DeviceProtocol, null).getOrThrow()
        } as PowerBankBleServer
        val schema = server.protocolContext      // loaded from the PB610's BLE product config

        val info = runOnLink { server.sendCommand(schema.commandBuilder.buildQueryFrame("queryDeviceInfo"), replyMask = true).getOrThrow()!! }
        assertEquals("1.4.1", schema.responseParser.parsePacket(info, false)!!.data["firmwareVersion"]!!.value)

        pb.device.corruptReplies = 1    // the reply's first fragment fails its checksum: the frame is dropped
        val status = schema.commandBuilder.buildQueryFrame("queryStatus")
        // The short 1,500 ms limit keeps the failing case quick. The test only checks that the
        // Result is a failure, not which error caused it.
        assertTrue(runOnLink { server.sendCommand(status, timeoutMs = 1_500, replyMask = true) }.isFailure)
        val again = runOnLink { server.sendCommand(schema.commandBuilder.buildQueryFrame("queryStatus"), replyMask = true).getOrThrow()!! }
        assertEquals(76L, schema.responseParser.parsePacket(again, false)!!.data["soc"]!!.value)
        repository.releaseDevice(link.mac)
    }
}
