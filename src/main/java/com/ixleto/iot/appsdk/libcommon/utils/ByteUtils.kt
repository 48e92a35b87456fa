package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import kotlin.math.min

object ByteUtils {
    private val TAG = "ByteUtils"

    /**
     * covert string to byte[], the charset is default type
     *
     * @param data String
     * @return byte[]
     */
    @JvmStatic
    fun getBytes(data: String): ByteArray {
        return getBytes(data, Charset.defaultCharset())
    }

    /**
     * covert string to byte[], the charset is [charset]
     *
     * @param data    String
     * @param charset Charset
     * @return byte[]
     */
    @JvmStatic
    fun getBytes(data: String, charset: Charset): ByteArray {
        var bytes: ByteArray
        bytes = try {
            data.toByteArray(charset)
        } catch (unsupportedEncodingException: UnsupportedEncodingException) {
            data.toByteArray()   // 使用 UTF-8 将此 String 编码为 byte 序列
        }
        return bytes
    }

    /**
     * trans byte[] to linux format string
     *
     * @param data byte[]
     * @return string
     */
    @JvmStatic
    fun byteArrayToString(data: ByteArray): String? {
        return byteArrayToString(data, 0, data.size)
    }

    /**
     * trans byte[] to linux format string
     *
     * @param data byte[]
     * @return string
     */
    fun byteArrayToString(data: ByteArray, offset: Int, dataLen: Int): String? {
        return byteArrayToString(data, offset, dataLen, "UTF-8")
    }

    /**
     * Decodes from offset up to the first zero byte or the end of the range. Returns null when the
     * scan stops at index 0 or on any error. A negative dataLen means the whole array.
     */
    fun byteArrayToString(data: ByteArray, offset: Int, dataLen: Int, type: String?): String? {
        var off: Int
        try {
            off = if (offset < 0) 0 else offset
            val length: Int = if (dataLen < 0) {
                data.size
            } else {
                // The end index is capped at data.size. For example, size 10, offset 4 and dataLen
                // 20 give an end of 10.
                min((dataLen + offset).toDouble(), data.size.toDouble()).toInt()
            }
            // Stops at the first NUL byte, as in a C string.
            while (off < length && data[off] != 0.toByte()) {
                off++
            }
            if (off > 0) {
                val cs = Charset.forName(type!!)
                return String(data, offset, off - offset, cs)
            }
        } catch (e: Exception) {
            IoTLogger.i(TAG, "ByteUtils byteArrayToString error", e)
        }
        return null
    }

    /**
     * 字节数组转int (大端或小端，默认字节为大端存储)
     *
     * @param bytes         字节数组
     * @param isLittleEndian 是否为小端
     */
    @JvmStatic
    fun bytesToInt(bytes: ByteArray, isLittleEndian: Boolean = false): Int {
        // Only the first 4 bytes are read, and extra bytes are ignored. For example, [0,0,1,0]
        // gives 256 big-endian and 65536 little-endian.
        if (bytes.size < 4) {
            throw IllegalArgumentException("Need at least 4 bytes")
        }
        // 多字节值类型（int/long/double等），按进入 ByteBuffer 的字节顺序存储-即 “大端" 模式
        val buffer = ByteBuffer.wrap(bytes)
        val bo = if (isLittleEndian) ByteOrder.LITTLE_ENDIAN else ByteOrder.BIG_ENDIAN
        buffer.order(bo)

        return buffer.int
    }
}
