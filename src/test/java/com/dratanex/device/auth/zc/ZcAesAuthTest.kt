/*
 * Runs ZCAesAuthStrategy's AES key handshake against ZcChargerStandIn through a BLE link that has
 * no radio. A successful handshake leaves a non-zero sessionHandle, which NativeCryptoEngine uses
 * to encrypt and decrypt. A wrong pre-shared key or one corrupted reply fails the handshake and
 * leaves the handle at 0, while a later good attempt on the same strategy still succeeds.
 */
package com.dratanex.device.auth.zc

import com.dratanex.care.domain.channel.ble.BleReader
import com.dratanex.care.domain.channel.ble.BleSender
import com.dratanex.crypto.NativeCryptoEngine
import com.dratanex.device.device.zc.ZcChargerStandIn
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The ZC charger's AES key handshake against the charger stand-in; wrong key and bad CRC refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ZcAesAuthTest {
    /**
     * One object serves as both sender and reader. Writes go straight to the charger, and reads
     * take its queued notification frames.
     */
    private fun link(device: ZcChargerStandIn) = object : BleSender, BleReader {
        override suspend fun send(bytes: ByteArray): Result<Unit> = Result.success(device.write(bytes))
        // Frames that fail the predicate are dropped, and polling continues until a match arrives
        // or the deadline passes.
        override suspend fun read(timeoutMs: Long, predicate: (ByteArray) -> Boolean): Result<ByteArray> {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                val left = end - System.currentTimeMillis()
                // Checked before each poll, so a null poll on the next line loops back here and
                // ends in a timeout failure.
                if (left <= 0) return Result.failure(IllegalStateException("read timeout"))
                val frame = device.notifications.poll(left, TimeUnit.MILLISECONDS) ?: continue
                if (predicate(frame)) return Result.success(frame)
            }
        }
    }

    @Test
    fun handshakeNegotiatesTheSessionKey() = runBlocking {
        val device = ZcChargerStandIn()
        val strategy = ZCAesAuthStrategy()
        val io = link(device)
        assertTrue(strategy.authenticate(io, io).isSuccess)
        // A successful handshake leaves a non-zero native session handle.
        assertNotEquals(0L, strategy.sessionHandle)
        val secret = "ssid=home;pass=k".toByteArray()
        val sealed = NativeCryptoEngine.encrypt(strategy.sessionHandle, secret)!!
        assertTrue(!sealed.contentEquals(secret))
        // Encrypting and then decrypting with the same handle gives back the plain bytes.
        assertArrayEquals(secret, NativeCryptoEngine.decrypt(strategy.sessionHandle, sealed))
    }

    @Test
    fun wrongKeyAndBadCrcAreRefused() = runBlocking {
        // A charger holding a different pre-shared key must make the verify step fail.
        val stranger = ZcChargerStandIn(psk = "another-secret".toByteArray())
        val strategy = ZCAesAuthStrategy()
        val io = link(stranger)
        val refused = strategy.authenticate(io, io)
        assertTrue(refused.exceptionOrNull()!!.message!!.contains("verify failed"))
        // A refused handshake leaves the handle at 0.
        assertEquals(0L, strategy.sessionHandle)

        // corruptReplies = 1 spoils exactly one reply, so only the first attempt sees a bad CRC.
        val device = ZcChargerStandIn().apply { corruptReplies = 1 }
        val io2 = link(device)
        assertTrue(strategy.authenticate(io2, io2).isFailure)
        assertEquals(0L, strategy.sessionHandle)
        // The next attempt, with a good reply, negotiates.
        assertTrue(strategy.authenticate(io2, io2).isSuccess)
    }
}
