package com.dratanex.care.repo.device

import app.lambda.BroadcastLogger
import app.lambda.X776UserBroadcast
import com.jmesh.blebase.bluetooth.broadcast.UgBroadcastData

/**
 * Reads the app's devices out of a BLE scan record: the manufacturer-specific AD structure (type
 * 0xFF) carries a 2-byte company id, the 3-byte product id (big endian) and the product's user data.
 */
object UgBroadcastParser {
    private const val MANUFACTURER_DATA = 0xFF

    fun parse(record: ByteArray): UgBroadcastData? {
        var i = 0
        while (i < record.size) {
            val len = record[i].toInt() and 0xFF
            if (len == 0 || i + len >= record.size) break
            val type = record[i + 1].toInt() and 0xFF
            if (type == MANUFACTURER_DATA && len >= 6) {
                val data = record.copyOfRange(i + 2, i + 1 + len)
                val productId = ((data[2].toInt() and 0xFF) shl 16) or ((data[3].toInt() and 0xFF) shl 8) or (data[4].toInt() and 0xFF)
                return UgBroadcastData(productId, data.copyOfRange(5, data.size))
            }
            i += len + 1
        }
        BroadcastLogger.logWarning("no manufacturer data in scan record of ${record.size} bytes")
        return null
    }

    /** The power bank's user data: MAC (6), bind mode (1), bind id (the rest, hex). */
    fun parseNewChargeUserData(bytes: ByteArray): Triple<String, Boolean, String> =
        Triple(mac(bytes), bytes.size > 6 && bytes[6].toInt() != 0, hex(bytes, 7, bytes.size))

    /** The X776 user data: MAC (6), pairing window open (1), CRC32 of the bound user id (3, hex), reserved. */
    fun parseX776UserData(bytes: ByteArray): X776UserBroadcast = X776UserBroadcast(
        mac = mac(bytes),
        pairingWindowOpen = bytes.size > 6 && bytes[6].toInt() != 0,
        userIdCrc32 = hex(bytes, 7, minOf(10, bytes.size)),
        reserved = if (bytes.size > 10) bytes.copyOfRange(10, bytes.size) else ByteArray(0),
    )

    private fun mac(bytes: ByteArray) = if (bytes.size >= 6) (0 until 6).joinToString(":") { "%02X".format(bytes[it]) } else ""

    private fun hex(bytes: ByteArray, from: Int, to: Int) =
        if (from >= to) "" else (from until to).joinToString("") { "%02x".format(bytes[it]) }
}
