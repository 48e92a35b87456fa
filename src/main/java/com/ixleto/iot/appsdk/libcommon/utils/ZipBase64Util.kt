/*
 * Converts text to Base64 of its Deflate-compressed UTF-8 bytes and back, using one shared
 * compressor set to level 9. Null input returns null. Any error is logged and also returns null.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.third.json4j.base64url.Base64
import com.ixleto.iot.appsdk.libcommon.third.json4j.zip.DeflateRFC1951CompressionAlgorithm

object ZipBase64Util {
    private val tag = "ZipBase64Util"

    private val compressor = DeflateRFC1951CompressionAlgorithm()

    init {
        compressor.setNowrap(false);
        compressor.setCompressLevel(9)
    }

    fun compress(data: String?): String? {
        if (data == null) {
            return null
        }
        return try {
            val ins = ByteUtils.getBytes(data, Charsets.UTF_8)
            Base64.encode(compressor.compress(ins))
        } catch (t: Throwable) {
            IoTLogger.e(tag, "decompress error:${data} ", t)
            null
        }
    }

    fun decompress(base64: String?): String? {
        if (base64 == null) {
            return null
        }
        return try {
            val ins = Base64.decode(base64)
            val bytes = compressor.decompress(ins)
            // The !! turns a null decompress result into an exception, which the catch below turns
            // into a null return.
            ByteUtils.byteArrayToString(bytes!!)
        } catch (t: Throwable) {
            IoTLogger.e(tag, "decompress error:${base64} ", t)
            null
        }
    }
}
