package com.dratanex.iot.connect.ui.user

import app.signature.RsaPublicKey
import app.signature.TrustedKey

object UiHelpers {
    /** Wraps a registered public key as the trusted key FileVerifier checks signatures with. */
    @JvmStatic
    fun copyFields(key: RsaPublicKey): TrustedKey = TrustedKey(key.keyId, key.algorithm, key)
}
