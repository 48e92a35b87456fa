package protocol.codec

import android.util.Log

import java.util.LinkedHashMap

/**
 * TLV 协议统一解析器
 * 
 * 该解析器可以根据设备的 tag_size、length_size、byte_order 动态解析 TLV。
 */
object TlvParser {
    
    /**
     * 解析 TLV 数据
     * 
     * @param bytes TLV 字节数据
     * @param tagSize Tag 字段字节数
     * @param lengthSize Length 字段字节数
     * @param byteOrder 字节序
     * @return Map<Int, ByteArray> 键为 type，值为 value
     */
    @JvmStatic
    fun parseTlv(bytes: ByteArray, tagSize: Int, lengthSize: Int, byteOrder: String): LinkedHashMap<Int, ByteArray> {
        val tlvs: LinkedHashMap<Int, ByteArray> = LinkedHashMap<Int, ByteArray>()
        var offset = 0
        val total = bytes.size
        
        while (offset < total) {
            // 验证剩余字节是否足够 T+L
            if (offset + tagSize + lengthSize > total) {
                Log.d("TLVParser", "parse: 剩余字节不足 T+L，offset=" + offset + ", total=" + total)
                break
            }
            
            // 解析 Tag
            val type = ByteIntCodec.decodeInteger(bytes, offset, tagSize, byteOrder).toInt()
            offset += tagSize
            
            // 解析 Length
            val length = ByteIntCodec.decodeInteger(bytes, offset, lengthSize, byteOrder).toInt()
            offset += lengthSize
            
            // 验证数据边界
            if (length < 0 || length > total - offset) {
                Log.e("TLVParser", "parse: TLV type=0x" + type.toString(16) +
                        " length=" + length + " 超出数据边界, offset=" + offset + ", total=" + total)
                break
            }
            
            // Value
            val value = ByteArray(length)
            System.arraycopy(bytes, offset, value, 0, length)
            offset += length
            
            // A repeated tag replaces the earlier value, while the LinkedHashMap keeps the
            // position of its first insertion.
            tlvs.put(type, value)
        }
        
        Log.d("TLVParser", "parse: 解析完成，共 " + tlvs.size + " 个 TLV，数据长度=" + bytes.size)
        return tlvs
    }
}
