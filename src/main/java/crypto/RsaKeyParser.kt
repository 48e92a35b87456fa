package crypto

import app.signature.RsaKeyParameters
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/** Decodes a Base64 X.509 (SubjectPublicKeyInfo) RSA public key into big-endian modulus/exponent. */
object RsaKeyParser {
    fun parse(publicKeyBase64: String): RsaKeyParameters {
        val der = Base64.getMimeDecoder().decode(publicKeyBase64.trim())
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der)) as RSAPublicKey
        return RsaKeyParameters(key.modulus.toByteArray(), key.publicExponent.toByteArray())
    }
}
