package com.ixleto.iot.appsdk.libsignaling.enums

/** Value of "compress" in compressed params: ZIP_BASE64 is deflate then Base64 (compressData). */
enum class SigCompressType(val type: Int) {
    ZIP_BASE64(1)
}
