package com.dratanex.device.util

/**
 * Lookup tables of the byte-wise CRC-16/MODBUS (polynomial 0xA001 reflected, seed 0xFFFF) in its
 * two-table form: with index = crcHi xor byte, the next crcHi is crcLo xor crcHi[index] and the
 * next crcLo is crcLo[index]; the result is crcHi shl 8 or crcLo.
 */
object CrcTables {
    @JvmField val crcHi = ByteArray(256)
    @JvmField val crcLo = ByteArray(256)

    init {
        for (i in 0 until 256) {
            var crc = i
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
            crcHi[i] = (crc and 0xFF).toByte()
            crcLo[i] = (crc ushr 8).toByte()
        }
    }
}
