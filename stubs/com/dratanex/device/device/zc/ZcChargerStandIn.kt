// Stand-in for a ZC desktop charger on BLE (its firmware is not rebuilt). It takes the ZC frames
// the app writes (SOF, cmd, length BE, payload, table CRC-16 BE) and queues its notifications. It
// answers the AES key handshake: GetRandom (0xFF) with random_b(16) followed by
// AES(key(random_a, random_b), random_a || random_b), the key derived from its pre-shared secret
// as NativeCryptoEngine's stand-in does. Frames with a bad CRC are ignored, as the device does.
package com.dratanex.device.device.zc

import com.dratanex.crypto.NativeCryptoEngine
import com.dratanex.device.util.CrcTables
import java.util.concurrent.LinkedBlockingQueue
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random

class ZcChargerStandIn(private val psk: ByteArray = "dratanex-zc-psk-v1".toByteArray()) {
    /** Notifications the device sends, oldest first. */
    val notifications = LinkedBlockingQueue<ByteArray>()

    /** How many of the next replies go out with a wrong CRC. */
    @Volatile var corruptReplies = 0

    fun write(frame: ByteArray) {
        if (frame.size < 7 || crc(frame, frame.size - 2) != u16(frame, frame.size - 2)) return
        val cmd = frame[1].toInt() and 0xFF
        val payload = frame.copyOfRange(4, 4 + u16(frame, 2))
        when (cmd) {
            0xFF -> {
                val randomB = Random.nextBytes(16)
                val (key, iv) = NativeCryptoEngine.derive(psk, payload, randomB)
                val proof = Cipher.getInstance("AES/CTR/NoPadding")
                    .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }
                    .doFinal(payload + randomB)
                reply(frame[0], cmd, randomB + proof)
            }
        }
    }

    private fun reply(sof: Byte, cmd: Int, data: ByteArray) {
        val head = byteArrayOf(sof, cmd.toByte(), (data.size shr 8).toByte(), data.size.toByte()) + data
        var sum = crc(head, head.size)
        if (corruptReplies > 0) { corruptReplies--; sum = sum xor 0x0101 }
        notifications += head + byteArrayOf((sum shr 8).toByte(), sum.toByte())
    }

    private fun u16(b: ByteArray, at: Int) = ((b[at].toInt() and 0xFF) shl 8) or (b[at + 1].toInt() and 0xFF)

    /** The table CRC-16 the ZC frames carry (high byte first). */
    private fun crc(b: ByteArray, end: Int): Int {
        var hi = 0xFF
        var lo = 0xFF
        for (i in 0 until end) {
            val index = (hi xor (b[i].toInt() and 0xFF)) and 0xFF
            hi = lo xor (CrcTables.crcHi[index].toInt() and 0xFF)
            lo = CrcTables.crcLo[index].toInt() and 0xFF
        }
        return (hi shl 8) or lo
    }
}
