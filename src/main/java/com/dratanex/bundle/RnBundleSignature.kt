/*
 * Describes a manifest signature. Only signature is non-nullable, and it defaults to empty;
 * ALGORITHM_RSA_SHA256 holds one algorithm value.
 */
package com.dratanex.bundle

/**
 * Manifest 签名信息。
 */
data class RnBundleSignature(
    val algorithm: String? = null,
    val publicKeyId: String? = null,
    val signature: String = "",
    val signedAt: String? = null,
    val manifestHash: String? = null
) {
    companion object {
        const val ALGORITHM_RSA_SHA256 = "RSA-SHA256"
    }
}
