package com.ixleto.iot.appsdk.libapiclient.utils

import java.security.MessageDigest
import java.util.Base64

object MessageDigestUtil {
    /** Base64 of the MD5 of the UTF-8 bytes: the Content-MD5 header value. */
    fun base64AndMD5(str: String): String {
        val md5 = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        return Base64.getEncoder().encodeToString(md5)
    }

    /** Re-reads UTF-8 bytes as ISO-8859-1 so any header value can travel in HTTP/1.1. */
    fun utf8ToIso88591(str: String?): String? {
        if (str == null) return null
        return String(str.toByteArray(Charsets.UTF_8), Charsets.ISO_8859_1)
    }
}
