/*
 * Splits a byte array into framed packets no longer than a given size, each starting with 0xD0 and
 * a two-byte sequence number and ending with a two-byte CRC over header and payload. The first
 * packet also carries the total packet count, and the last one puts 0xFFFF in place of its
 * sequence number. Data that already fits in one packet is returned as is, without any framing.
 */
package app.packet

import com.dratanex.device.util.CrcTables
import packet.PacketSplitter

/**
 * 包分割器实现
 * 负责将大数据分包，每包总长度不超过 maxPacketSize
 */
class PacketSplitterImpl : PacketSplitter {

    /**
     * 将大数据分包
     * @param maxPacketSize 单包最大字节数（首包包头 5 字节，后续包包头 3 字节，另加 CRC 2 字节）
     * @param data 原始数据
     * @return List<ByteArray> 分包后的数据列表，每包格式：0xD0(1) + 序号(2，末包为 0xFFFF) + 总包数(2，仅首包) + payload + CRC(2)
     */
    override fun splitPacket(maxPacketSize: Int, data: ByteArray): List<ByteArray> {
        if (data.isEmpty()) {
            throw IllegalArgumentException("数据不能为空")
        }
        if (data.size <= maxPacketSize) {
            return listOf(data)
        }

        // The first packet loses 7 bytes to header and CRC, later ones 5; for maxPacketSize 20 and
        // 40 bytes of data the payloads are 13 and 15, remainingData is 27, totalPackets is
        // ceil(27/15) + 1 = 3, and the packets are 20, 20 and 17 bytes long.
        val firstPayloadSize = maxPacketSize - 7
        val notFirstPayloadSize = maxPacketSize - 5

        if (firstPayloadSize <= 0) {
            throw IllegalArgumentException("最大包大小必须大于 7 字节（第一包：包头5字节 + CRC2字节）")
        }

        val remainingData = data.size - firstPayloadSize
        val totalPackets = if (remainingData <= 0) {
            1
        } else {
            ((remainingData + notFirstPayloadSize - 1) / notFirstPayloadSize) + 1
        }
        // The count has to fit the two-byte field in the first packet.
        if (totalPackets > 65535) {
            throw IllegalArgumentException(
                "数据过大，需要 $totalPackets 个包，超过最大限制 65535"
            )
        }

        val result = mutableListOf<ByteArray>()
        var offset = 0
        for (seq in 0 until totalPackets) {
            val remaining = data.size - offset
            val isFirst = (seq == 0)
            // A packet is last when a full payload from offset would reach the end of the data;
            // chunkSize then trims it to the bytes left.
            val isLast = (offset + (if (isFirst) firstPayloadSize else notFirstPayloadSize)) >= data.size
            val headerLen = if (isFirst) 5 else 3
            val payloadLen = if (isFirst) firstPayloadSize else notFirstPayloadSize
            val chunkSize = minOf(remaining, payloadLen)

            val packet = ByteArray(headerLen + chunkSize + 2)

            packet[0] = 0xD0.toByte()
            if (isLast) {
                packet[1] = 0xFF.toByte()
                packet[2] = 0xFF.toByte()
            } else {
                packet[1] = ((seq shr 8) and 0xFF).toByte()
                packet[2] = (seq and 0xFF).toByte()
            }
            if (isFirst) {
                packet[3] = ((totalPackets shr 8) and 0xFF).toByte()
                packet[4] = (totalPackets and 0xFF).toByte()
            }

            val payloadStart = if (isFirst) 5 else 3
            data.copyInto(packet, payloadStart, offset, offset + chunkSize)

            val crcDataLen = payloadStart + chunkSize
            // The CRC covers everything before it, header included, and is stored high byte first.
            val crc = crc16FF01(packet, 0, crcDataLen)
            packet[crcDataLen] = ((crc shr 8) and 0xFF).toByte()
            packet[crcDataLen + 1] = (crc and 0xFF).toByte()

            result.add(packet)
            offset += payloadLen
        }
        return result
    }

    // 查表法计算 CRC16（高字节表 + 低字节表，初值 0xFFFF）
    private fun crc16FF01(buf: ByteArray, offset: Int, length: Int): Int {
        // Both registers start at 0xFF; each input byte, combined with the high register, indexes
        // the two lookup tables, and the result puts the high register above the low one.
        var ptr = 0xFF
        var crcH = 0xFF
        var crcL = 0xFF
        for (i in offset until offset + length) {
            ptr = (crcH xor (buf[i].toInt() and 0xFF)) and 0xFF
            crcH = (crcL xor (CrcTables.crcHi[ptr].toInt() and 0xFF)) and 0xFF
            crcL = (CrcTables.crcLo[ptr].toInt() and 0xFF) and 0xFF
        }
        return (crcH shl 8) or crcL
    }
}
