/*
 * Wraps one signature string; validated() rejects a blank value and returns the same instance.
 */
package com.dratanex.bundle

/**
 * 公钥签名（public-key-signature.json）。
 */
data class RnBundlePublicKeySignature(
    val signature: String = ""
) {

    fun validated(): RnBundlePublicKeySignature {
        require(signature.isNotBlank()) { "public-key-signature.json: signature is blank" }
        return this
    }
}
