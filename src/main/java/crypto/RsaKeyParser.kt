/*
 * Turns a Base64 RSA public key into unsigned modulus and exponent bytes.
 */
package crypto

import app.signature.RsaKeyParameters
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/** Reads a Base64 X.509 (SubjectPublicKeyInfo) RSA public key into its big-endian modulus and exponent. */
object RsaKeyParser {
    fun parse(base64: String): RsaKeyParameters {
        // The MIME decoder skips line breaks in PEM-style text; malformed key bytes or a non-RSA
        // key make parse throw.
        val der = Base64.getMimeDecoder().decode(base64.trim())
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der)) as RSAPublicKey
        return RsaKeyParameters(unsigned(key.modulus.toByteArray()), unsigned(key.publicExponent.toByteArray()))
    }

    /**
     * BigInteger.toByteArray adds a zero sign byte when the top bit is set, so a 2048-bit modulus
     * comes out as 257 bytes and is trimmed to 256. Exponent 65537 gives 01 00 01 and is left
     * unchanged.
     */
    private fun unsigned(bytes: ByteArray): ByteArray =
        if (bytes.size > 1 && bytes[0] == 0.toByte()) bytes.copyOfRange(1, bytes.size) else bytes
}
