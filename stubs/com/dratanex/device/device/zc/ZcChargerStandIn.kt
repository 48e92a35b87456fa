// Stand-in for a ZC desktop charger on BLE (its firmware is not rebuilt). It takes the ZC frames
// the app writes (SOF, cmd, length BE, payload, table CRC-16 BE), joined from 0xD0 packets when the
// app had to split them for the MTU, and notifies its replies (split the same way). It answers the
// AES key handshake: GetRandom (0xFF) with random_b(16) followed by
// AES(key(random_a, random_b), random_a || random_b), the key derived from its pre-shared secret
// as NativeCryptoEngine's stand-in does. After it, every payload both ways is AES-CTR under that key.
// It keeps its state like the device: the bound user, SN, the access points it sees, the Wi-Fi it
// joined, its RTCX license and the charger settings; factory reset clears them. Frames with a bad
// CRC are ignored, as the device does. It also gives the scan record it advertises.
package com.dratanex.device.device.zc

import app.packet.PacketAssemblerImpl
import app.packet.PacketSplitterImpl
import com.dratanex.crypto.NativeCryptoEngine
import com.dratanex.device.ble.standin.BlePeripheralStandIn
import com.dratanex.device.util.CrcTables
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random

class ZcChargerStandIn(
    private val psk: ByteArray = "dratanex-zc-psk-v1".toByteArray(),
    val sn: String = "ZC0001",
    val mac: String = "AA:BB:CC:DD:EE:01",
    override val maxMtu: Int = 185,
    val name: String = "DRATANEX Nexode Pro X783",
) : BlePeripheralStandIn {
    /** An access point the charger sees: its name, signal, and password (null when open). */
    data class AccessPoint(val ssid: String, val rssi: Int, val password: String?)

    override val serviceUuid: UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
    override val writeUuid: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
    override val notifyUuid: UUID = writeUuid
    override var mtu: Int = maxMtu

    /** Notifications the device sends, oldest first. */
    override val notifications = LinkedBlockingQueue<ByteArray>()

    /** How many of the next replies go out with a wrong CRC. */
    @Volatile var corruptReplies = 0

    val accessPoints = mutableListOf<AccessPoint>()
    @Volatile var boundUser: String? = null
    @Volatile var joinedWifi: String? = null
    @Volatile var bindDomain: String? = null
    @Volatile var license: Triple<String, String, String>? = null
    /** Charger settings by command, as last written. */
    val settings = HashMap<ZCProtocolCmd, ByteArray>()

    private var session: Pair<ByteArray, ByteArray>? = null
    private var challenge = ByteArray(16)
    private val assembler = PacketAssemblerImpl()

    override fun write(packet: ByteArray) {
        val frame = assembler.assemblePacket(packet) ?: return
        if (frame.size < 7 || crc(frame, frame.size - 2) != u16(frame, frame.size - 2)) return
        val sof = frame[0]
        val cmd = frame[1].toInt() and 0xFF
        val payload = frame.copyOfRange(4, 4 + u16(frame, 2))
        if (cmd == 0xFF) {
            val randomB = Random.nextBytes(16)
            val keys = NativeCryptoEngine.derive(psk, payload, randomB)
            session = keys
            return reply(sof, cmd, randomB + aes(Cipher.ENCRYPT_MODE, keys, payload + randomB), plain = true)
        }
        val data = session?.let { aes(Cipher.DECRYPT_MODE, it, payload) } ?: payload
        if (sof == ZCProtocolSof.Query.getByte()) query(sof, cmd, data) else setting(sof, cmd, data)
    }

    /**
     * The scan record it advertises: its name, then the manufacturer data (company id, product id
     * 000000, MAC, pairing window open, CRC32 of the bound user's id, 3 bytes).
     */
    fun advertisement(): ByteArray {
        val crc = java.util.zip.CRC32().apply { update((boundUser ?: "").toByteArray()) }.value
        val user = mac.split(":").map { it.toInt(16).toByte() }.toByteArray() + byteArrayOf(if (boundUser == null) 1 else 0) +
            byteArrayOf((crc shr 16).toByte(), (crc shr 8).toByte(), crc.toByte())
        val maker = byteArrayOf(0xFF.toByte(), 0x5A, 0x44, 0, 0, 0) + user
        val named = name.toByteArray()
        return byteArrayOf((named.size + 1).toByte(), 0x09) + named + byteArrayOf(maker.size.toByte()) + maker
    }

    private fun query(sof: Byte, cmd: Int, data: ByteArray) = when (cmd) {
        ZCProtocolCmd.GetSN.cmd.toInt() -> reply(sof, cmd, sn.toByteArray())
        ZCProtocolCmd.GetWifiList.cmd.toInt() -> reply(sof, cmd, ByteArrayOutputStream().apply {
            write(accessPoints.size)
            for (ap in accessPoints) {
                val name = ap.ssid.toByteArray()
                write(name.size); write(name); write(ap.rssi); write(if (ap.password != null) 1 else 0)
            }
        }.toByteArray())
        ZCProtocolCmd.GetRtcxLicenseSignature.cmd.toInt() -> {
            challenge = Random.nextBytes(16).map { ('a'.code + (it.toInt() and 0x0F)).toByte() }.toByteArray()
            val tempKey = "tmp-" + sn
            val key = "pub-" + sn
            reply(sof, cmd, mac.toByteArray() + "RTCX".toByteArray() + challenge + ByteArray(10) { it.toByte() } +
                ByteArray(6) { (it * 17).toByte() } + byteArrayOf(tempKey.length.toByte()) + tempKey.toByteArray() +
                byteArrayOf(key.length.toByte()) + key.toByteArray())
        }
        else -> Unit
    }

    private fun setting(sof: Byte, cmd: Int, data: ByteArray) {
        val status = when (cmd) {
            ZCProtocolCmd.WriteUserId.cmd.toInt() -> {
                val user = String(data, 1, data.size - 1)
                when {
                    data[0].toInt() == 0 -> if (boundUser == user) 0 else 1      // verify
                    boundUser == null || boundUser == user -> 0.also { boundUser = user }
                    else -> 1                                                  // bound to someone else
                }
            }
            ZCProtocolCmd.PostWifi.cmd.toInt() -> return postWifi(sof, cmd, data)
            ZCProtocolCmd.PostRtcxLicense.cmd.toInt() -> {
                val (encrypted, tempKey, nonce) = fields(data, 3)
                if (encrypted.isNotEmpty() && tempKey.isNotEmpty() && nonce.isNotEmpty()) 0.also { license = Triple(encrypted, tempKey, nonce) } else 1
            }
            ZCProtocolCmd.ResetFactory.cmd.toInt() -> 0.also {
                boundUser = null; joinedWifi = null; bindDomain = null; license = null; settings.clear()
            }
            else -> ZCProtocolCmd.values().firstOrNull {
                it.cmd.toInt() == cmd && it in listOf(ZCProtocolCmd.ScreenLight, ZCProtocolCmd.ScreenOffTime,
                    ZCProtocolCmd.ChargerMode, ZCProtocolCmd.ScreenSaver, ZCProtocolCmd.TimeSetting)
            }?.let { settings[it] = data; 0 } ?: return
        }
        reply(sof, cmd, byteArrayOf(status.toByte()))
    }

    /** Accepts the credentials, then reports the join: 0 joined, 2 wrong password, 3 no such AP. */
    private fun postWifi(sof: Byte, cmd: Int, data: ByteArray) {
        val (ssid, password, domain) = fields(data, 3)
        reply(sof, cmd, byteArrayOf(0))
        val ap = accessPoints.firstOrNull { it.ssid == ssid }
        val result = when {
            ap == null -> 3
            (ap.password ?: "") != password -> 2
            else -> 0.also { joinedWifi = ssid; bindDomain = domain }
        }
        reply(ZCProtocolSof.NOTIFY.getByte(), ZCProtocolCmd.NotifyWifiConnectSuc.cmd.toInt(), byteArrayOf(result.toByte()))
    }

    /** [count] length-prefixed UTF-8 fields from the start of data. */
    private fun fields(data: ByteArray, count: Int): List<String> {
        var at = 0
        return List(count) {
            val size = data[at].toInt() and 0xFF
            String(data, at + 1, size).also { at += 1 + size }
        }
    }

    private fun reply(sof: Byte, cmd: Int, body: ByteArray, plain: Boolean = false) {
        val data = session?.takeUnless { plain }?.let { aes(Cipher.ENCRYPT_MODE, it, body) } ?: body
        val head = byteArrayOf(sof, cmd.toByte(), (data.size shr 8).toByte(), data.size.toByte()) + data
        var sum = crc(head, head.size)
        if (corruptReplies > 0) { corruptReplies--; sum = sum xor 0x0101 }
        val frame = head + byteArrayOf((sum shr 8).toByte(), sum.toByte())
        notifications += PacketSplitterImpl().splitPacket(mtu - 3, frame)
    }

    private fun aes(mode: Int, keys: Pair<ByteArray, ByteArray>, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CTR/NoPadding")
            .apply { init(mode, SecretKeySpec(keys.first, "AES"), IvParameterSpec(keys.second)) }
            .doFinal(data)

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
