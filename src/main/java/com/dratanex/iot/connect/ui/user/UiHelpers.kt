package com.dratanex.iot.connect.ui.user

import app.signature.RsaPublicKey
import app.signature.TrustedKey

/** Small shared helpers. */
object UiHelpers {
    /** The trusted-key handle for [key]: its id, algorithm and the key itself. */
    @JvmStatic
    fun copyFields(key: RsaPublicKey): TrustedKey = TrustedKey(key.keyId, key.algorithm, key)
}
