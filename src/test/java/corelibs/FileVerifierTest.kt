/*
 * Tests FileVerifier.verify with a 2048-bit RSA key pair generated for each test instance. A file
 * passes when its SHA-256 matches the expected hex and any given signature verifies under the
 * trusted key. The helpers convert the JDK public key into the unsigned big-endian modulus and
 * exponent that RsaPublicKey takes, hash to lowercase hex, and sign with SHA256withRSA. Each test
 * writes its file into a TemporaryFolder, which JUnit removes afterwards.
 */
package corelibs

import app.signature.FileVerifier
import app.signature.KeyAlgorithms
import app.signature.PayloadFormat
import app.signature.RsaPublicKey
import app.signature.TrustedKey
import app.signature.VerifyResult
import com.dratanex.security.FileVerifyError
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileVerifierTest {
    @get:Rule val tmp = TemporaryFolder()

    private val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val pub = pair.public as RSAPublicKey
    /**
     * The key id biz-v1 matches the key id passed to verify in the tests that sign.
     */
    private val key = TrustedKey(
        "biz-v1", KeyAlgorithms.Rsa,
        RsaPublicKey("biz-v1", KeyAlgorithms.Rsa, unsigned(pub.modulus), unsigned(pub.publicExponent)),
    )

    /**
     * BigInteger.toByteArray gives two's complement, so a 2048-bit modulus with its top bit set
     * comes out as 257 bytes with a leading 0x00. Dropping that byte leaves the 256-byte unsigned
     * form; the exponent 65537 gives 01 00 01 and is kept as is.
     */
    private fun unsigned(n: BigInteger) = n.toByteArray().let { if (it[0] == 0.toByte()) it.copyOfRange(1, it.size) else it }
    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }
    private fun sign(b: ByteArray) = Signature.getInstance("SHA256withRSA").run { initSign(pair.private); update(b); sign() }

    @Test
    fun signedBundleFilePasses() {
        val bytes = "var app = 1;".toByteArray()
        val file = tmp.newFile("index.android.bundle").apply { writeBytes(bytes) }
        // Arguments are path, expected hex hash, expected size (12 bytes here), signature, key,
        // key id and payload format; here the signature is over the file's raw bytes.
        val result = FileVerifier.verify(file.path, sha256(bytes), bytes.size.toLong(), sign(bytes), key, "biz-v1", PayloadFormat.Sha256Algorithm)
        assertTrue(result is VerifyResult.Success)
        assertEquals(sha256(bytes), (result as VerifyResult.Success).sha256)
    }

    @Test
    fun jsonPayloadIsCheckedWithSortedKeys() {
        val bytes = """{ "version": "1.4.1", "bundle": "index.android.bundle" }""".toByteArray()
        val file = tmp.newFile("manifest.json").apply { writeBytes(bytes) }
        // The signature covers the compact form with keys in ascending order and no spaces, while
        // the expected hash is still taken over the file as written. The size is passed as null.
        val canonical = """{"bundle":"index.android.bundle","version":"1.4.1"}""".toByteArray()
        val result = FileVerifier.verify(file.path, sha256(bytes), null, sign(canonical), key, null, PayloadFormat.JsonPayload)
        assertTrue(result is VerifyResult.Success)
    }

    @Test
    fun badSignatureIsRefused() {
        val bytes = "var app = 1;".toByteArray()
        val file = tmp.newFile("index.android.bundle").apply { writeBytes(bytes) }
        // Signed with the right key over different content, so the hash matches and only the
        // signature check can fail.
        val forged = sign("var app = 2;".toByteArray())
        val result = FileVerifier.verify(file.path, sha256(bytes), null, forged, key, "biz-v1", PayloadFormat.Sha256Algorithm)
        assertEquals(FileVerifyError.SIGNATURE_INVALID, (result as VerifyResult.Failed).reason)
    }

    @Test
    fun unknownKeyAndAlteredFileAreRefused() {
        val bytes = "var app = 1;".toByteArray()
        val file: File = tmp.newFile("index.android.bundle").apply { writeBytes(bytes) }
        // With no key object for id biz-v9, verify reports KEY_NOT_FOUND even though the signature
        // is valid.
        val noKey = FileVerifier.verify(file.path, sha256(bytes), null, sign(bytes), null, "biz-v9", PayloadFormat.Sha256Algorithm)
        assertEquals(FileVerifyError.KEY_NOT_FOUND, (noKey as VerifyResult.Failed).reason)
        // The expected hash is of other content and no signature or key is given, so the outcome
        // is HASH_MISMATCH.
        val altered = FileVerifier.verify(file.path, sha256("other".toByteArray()), null, null, null, null, PayloadFormat.Sha256Algorithm)
        assertEquals(FileVerifyError.HASH_MISMATCH, (altered as VerifyResult.Failed).reason)
    }
}
