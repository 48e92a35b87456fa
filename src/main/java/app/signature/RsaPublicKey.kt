/*
 * Describes an RSA public key by id, algorithm and big-endian modulus and exponent bytes, which
 * FileVerifier reads as unsigned integers.
 */
package app.signature

data class RsaPublicKey(
    val keyId: String,
    val algorithm: KeyAlgorithms,
    // big-endian
    val modulus: ByteArray,
    val exponent: ByteArray,
) {
    /**
     * Arrays are compared by content; data-class equality alone would compare them by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RsaPublicKey) return false
        return keyId == other.keyId && algorithm == other.algorithm && modulus.contentEquals(other.modulus) &&
                exponent.contentEquals(other.exponent)
    }

    /**
     * Combines the same four fields as equals, using array content hashes, so equal keys hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = keyId.hashCode()
        result = 31 * result + algorithm.hashCode()
        result = 31 * result + modulus.contentHashCode()
        result = 31 * result + exponent.contentHashCode()
        return result
    }
}
