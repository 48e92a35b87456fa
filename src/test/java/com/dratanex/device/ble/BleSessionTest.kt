/*
 * Opens a BleDeviceSession through BleRepositoryImpl over GattStandInLink, whose charger caps the
 * ATT MTU at 23. The test waits for the session to be ready, opens a PassThrough server and sends
 * a GetRandom frame. It checks how that frame is split on the way out and how the reply is joined
 * on the way in. Releasing the device then moves the connection state to Paused.
 */
package com.dratanex.device.ble

import app.device.product.PowerBankModel
import app.navigation.Action
import com.dratanex.care.domain.channel.ble.BleServerKind
import com.dratanex.care.repo.BleRepositoryImpl
import com.dratanex.device.device.zc.ZCProtoclCmdPacket
import com.dratanex.device.device.zc.ZCProtoclRespPacket
import com.dratanex.device.device.zc.ZCProtocolCmd
import com.dratanex.device.device.zc.ZCProtocolSof
import com.dratanex.device.device.zc.ZcChargerStandIn
import com.dratanex.device.ble.GattStandInLink.Companion.runOnLink
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A BLE session connects through the HAL, negotiates its MTU and carries split packets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BleSessionTest {
    @Test
    fun connectNegotiateMtuAndSplitPackets() {
        // An old BLE 4.0 charger: 23 bytes of ATT MTU at most, so a 22-byte frame must be split.
        val link = GattStandInLink("AA:BB:CC:DD:EE:01", ZcChargerStandIn(maxMtu = 23))
        val repository = BleRepositoryImpl(RuntimeEnvironment.getApplication())
        // Cast to BleDeviceSession to read mtu and use awaitReady, which the test needs.
        val session = repository.createDeviceSession(link.mac, PowerBankModel.DesktopChargerPlain) as BleDeviceSession
        // runOnLink runs the suspending call while the link delivers GATT callbacks; awaitReady
        // allows 10 seconds.
        runOnLink { session.awaitReady(10_000).getOrThrow() }
        assertEquals(Action.Idle, session.connectionState.value)
        assertTrue(session.isSessionValid())
        // 23 is the charger's maximum, so the negotiated MTU cannot be higher.
        assertEquals(23, session.mtu)

        val server = runOnLink { session.connect(BleServerKind.PassThrough, null).getOrThrow() }
        // The frame holds a GetRandom query with 16 payload bytes, 0 to 15.
        val frame = ZCProtoclCmdPacket(ZCProtocolSof.Query, ZCProtocolCmd.GetRandom, ByteArray(16) { it.toByte() }).toBytes()
        val reply = runOnLink {
            // UNDISPATCHED subscribes to frameFlow before the send, so the reply cannot arrive
            // before anyone is collecting.
            val answer = async(start = CoroutineStart.UNDISPATCHED) { server.frameFlow.first() }
            server.send(frame, 5_000).getOrThrow()
            answer.await()
        }
        // Out: 0xD0 packets of at most 20 bytes. In: the charger's 54-byte reply, joined again.
        assertTrue(link.written.size == 2 && link.written.all { it[0] == 0xD0.toByte() && it.size <= 20 })
        assertEquals(54, reply.size)
        assertTrue(ZCProtoclRespPacket.isValid(reply, ZCProtocolCmd.GetRandom))

        // Releasing by MAC must move the session's state to Paused.
        repository.releaseDevice(link.mac)
        assertEquals(Action.Paused, session.connectionState.value)
    }
}
