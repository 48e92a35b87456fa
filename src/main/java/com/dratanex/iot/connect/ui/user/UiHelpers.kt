package com.dratanex.iot.connect.ui.user

import app.signature.RsaPublicKey
import app.signature.TrustedKey

/** Small shared helpers. */
object UiHelpers {
    /** The trusted-key handle for [key]: its id, algorithm and the key itself. */
    @JvmStatic
    fun copyFields(key: RsaPublicKey): TrustedKey = TrustedKey(key.keyId, key.algorithm, key)
}

/** Whether the text holds at least one Chinese character (U+4E00..U+9FA5); null holds none. */
fun CharSequence?.containsChinese(): Boolean =
    this != null && Regex("[\u4e00-\u9fa5]").containsMatchIn(this)
