package com.ixleto.iot.appsdk.libcommon.utils

import java.security.MessageDigest

object EncryptUtils {
    /** Lower-case hex MD5 of the UTF-8 bytes; null counts as "". */
    fun getMD5String(input: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((input ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
