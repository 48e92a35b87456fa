/*
 * Compresses and inflates byte arrays with the settings held in this instance. Each call makes its
 * own Deflater or Inflater and ends it in finally, which releases native memory even when the call
 * throws.
 */
package com.ixleto.iot.appsdk.libcommon.third.json4j.zip

import java.io.ByteArrayOutputStream
import java.util.zip.Deflater
import java.util.zip.Inflater

/**
 * Deflate compressor. With nowrap the stream is raw RFC 1951; without it the zlib header and
 * checksum (RFC 1950) are kept.
 */
class DeflateRFC1951CompressionAlgorithm {
    /**
     * Both directions read this flag, so data must be inflated with the same nowrap it was
     * compressed with.
     */
    private var nowrap = true
    private var level = Deflater.DEFAULT_COMPRESSION

    fun setNowrap(nowrap: Boolean) {
        this.nowrap = nowrap
    }

    fun setCompressLevel(level: Int) {
        this.level = level
    }

    fun compress(data: ByteArray): ByteArray {
        val deflater = Deflater(level, nowrap)
        try {
            deflater.setInput(data)
            deflater.finish()
            val out = ByteArrayOutputStream()
            val buf = ByteArray(4096)
            while (!deflater.finished()) {
                out.write(buf, 0, deflater.deflate(buf))
            }
            return out.toByteArray()
        } finally {
            deflater.end()
        }
    }

    fun decompress(data: ByteArray): ByteArray? {
        val inflater = Inflater(nowrap)
        try {
            inflater.setInput(data)
            val out = ByteArrayOutputStream()
            val buf = ByteArray(4096)
            while (!inflater.finished()) {
                val n = inflater.inflate(buf)
                // Zero bytes while more input or a dictionary is needed means the data stopped
                // early, so null is returned instead of looping forever. Corrupt data still throws
                // DataFormatException from inflate.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null
                out.write(buf, 0, n)
            }
            return out.toByteArray()
        } finally {
            inflater.end()
        }
    }
}
