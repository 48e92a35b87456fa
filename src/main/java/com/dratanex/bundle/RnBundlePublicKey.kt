/*
 * Public key record. validated() requires a non-blank key and a positive keyVersion, and sameKeyAs
 * compares only the key text with surrounding whitespace ignored.
 */
package com.dratanex.bundle

/**
 * Bundle 公钥。
 */
data class RnBundlePublicKey(
    val keyVersion: Int = 0,
    val publicKey: String = ""
) {

    fun sameKeyAs(other: RnBundlePublicKey): Boolean {
        return publicKey.trim() == other.publicKey.trim()
    }

    fun validated(): RnBundlePublicKey {
        require(publicKey.isNotBlank()) { "public-key.json: publicKey is blank" }
        require(keyVersion > 0) { "public-key.json: keyVersion must be positive, actual=$keyVersion" }
        return this
    }
}
