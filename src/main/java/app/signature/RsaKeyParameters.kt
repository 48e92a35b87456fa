/*
 * Pairs an RSA modulus and public exponent as raw byte arrays.
 */
package app.signature

data class RsaKeyParameters(
    val modulus: ByteArray,
    val exponent: ByteArray,
)
