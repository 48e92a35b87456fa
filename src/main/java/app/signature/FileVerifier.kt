/*
 * Checks a file on disk against an expected SHA-256 digest, an optional expected size and an
 * optional RSA signature, and reports the first check that fails as a VerifyResult.Failed. verify
 * runs its checks in a fixed order: arguments, file existence, size, hash, and only then the
 * signature when one is given. readPayload produces the bytes the signature is checked over:
 * either the raw file, or for JSON the file re-encoded with keys sorted by sortKeys, so key order
 * in the file does not change the outcome.
 */
package app.signature

import com.dratanex.iot.connect.ui.user.UiHelpers
import com.dratanex.security.FileVerifyError
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import util.ByteArrayUtils
import java.io.File
import java.math.BigInteger
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.RSAPublicKeySpec

object FileVerifier {
    /**
     * Reads the whole file into memory; Sha256Algorithm returns the bytes unchanged, while
     * JsonPayload parses them, sorts keys and re-encodes them with the shared json instance.
     */
    fun readPayload(
        path: String,
        format: PayloadFormat,
    ): ByteArray {
        val source = File(path).readBytes()
        return when (format) {
            PayloadFormat.Sha256Algorithm -> source
            PayloadFormat.JsonPayload -> {
                val text = source.decodeToString()
                val element = try {
                    json.parseToJsonElement(text)
                } catch (e: SerializationException) {
                    // Both parse failure types become IllegalArgumentException, which verify maps
                    // to BAD_ARGUMENT rather than IO_ERROR.
                    throw IllegalArgumentException("Invalid JSON payload", e)
                } catch (e: IllegalArgumentException) {
                    throw IllegalArgumentException("Invalid JSON payload", e)
                }

                // For example {"b":1,"a":2} is checked as {"a":2,"b":1}, because the default Json
                // settings encode compactly.
                sortKeys(element)
                    .let { json.encodeToString(JsonElement.serializer(), it) }
                    .encodeToByteArray()
            }
        }
    }

    /**
     * 参数校验，获取公钥，计算摘要，验证签名
     */
    fun verify(
        path: String,
        expectedSha256: String,
        expectedSize: Long?,
        signature: ByteArray?,
        trustedKey: TrustedKey?,
        keyId: String?,
        payloadFormat: PayloadFormat,
    ): VerifyResult {
        // Checks that need only the arguments come first, so a blank path gives BAD_ARGUMENT, not
        // FILE_MISSING.
        if (path.isBlank()) return VerifyResult.Failed(
            reason = FileVerifyError.BAD_ARGUMENT,
            detail = "filePath is blank"
        )
        if (expectedSize != null && expectedSize < 0) return VerifyResult.Failed(
            reason = FileVerifyError.BAD_ARGUMENT,
            detail = "expectedSize must be >= 0"
        )
        // Exactly 64 hex digits in either case; a 63-character or non-hex string fails here before
        // any file access.
        val sha256ParamVrf = expectedSha256.length == 64 &&
                expectedSha256.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
        if (!sha256ParamVrf) return VerifyResult.Failed(
            reason = FileVerifyError.BAD_ARGUMENT,
            detail = "expectedSha256 is invalid"
        )
        // isFile is false both for missing paths and for directories.
        if (!File(path).isFile) return VerifyResult.Failed(
            reason = FileVerifyError.FILE_MISSING,
            detail = "File missing: $path"
        )
        // The return inside getOrElse leaves verify itself, turning any exception from length()
        // into IO_ERROR.
        val realFileSize =
            runCatching { File(path).length() }
                .getOrElse {
                    return VerifyResult.Failed(
                        reason = FileVerifyError.IO_ERROR,
                        detail = "Read file size failed: ${it.message}"
                    )
                }
        // Size is compared before hashing, so a file of the wrong size is never hashed.
        if (expectedSize != null && realFileSize != expectedSize) return VerifyResult.Failed(
            reason = FileVerifyError.SIZE_MISMATCH,
            detail = "Size mismatch: $path"
        )
        val realSha256 =
            runCatching { ByteArrayUtils.fileSha256(path) }
                .getOrElse {
                    return VerifyResult.Failed(
                        reason = FileVerifyError.IO_ERROR,
                        detail = "Hash file failed: ${it.message}"
                    )
                }

        // Case is ignored, so an uppercase expected digest matches a lowercase computed one.
        if (!realSha256.equals(expectedSha256, ignoreCase = true)) return VerifyResult.Failed(
            reason = FileVerifyError.HASH_MISMATCH,
            detail = "SHA-256 mismatch: $path"
        )

        // With no signature the check ends after the hash and succeeds.
        if (signature != null) {
            val payload = try {
                readPayload(path, payloadFormat)
            } catch (e: Throwable) {
                // Malformed JSON arrives as IllegalArgumentException and keeps its message; every
                // other throwable, such as a read error, becomes IO_ERROR.
                return when (e) {
                    is IllegalArgumentException ->
                        VerifyResult.Failed(
                            reason = FileVerifyError.BAD_ARGUMENT,
                            detail = e.message
                        )

                    else ->
                        VerifyResult.Failed(
                            reason = FileVerifyError.IO_ERROR,
                            detail = "Read signature payload failed: ${e.message}"
                        )
                }
            }

            // Key order: an explicit trustedKey wins; with no keyId the root key is used;
            // otherwise the cached business key for that id, then the root key only for the id
            // "root-v1", else null, which becomes KEY_NOT_FOUND below.
            val resolvedKey = trustedKey
                ?: if (keyId == null) {
                    UiHelpers.copyFields(DefaultKeyHolder.rootKey.value)
                } else {
                    val businessKey = BusinessKeyCache.keys[keyId]
                    when {
                        businessKey != null -> UiHelpers.copyFields(businessKey)
                        keyId == "root-v1" -> UiHelpers.copyFields(DefaultKeyHolder.rootKey.value)
                        else -> null
                    }
                }


            // Local function capturing payload and signature from the enclosing scope.
            fun keyInvalidateCheck(
                key: TrustedKey?,
                keyId: String?,
            ): KeyCheckResult {
                if (key == null) {
                    return KeyCheckResult.Failed(
                        reason = FileVerifyError.KEY_NOT_FOUND,
                        detail = "Public key not found: $keyId"
                    )
                }

                try {
                    // 1. 验证签名
                    val verifyResult = when (key.algorithm) {
                        // The when has no else branch, so it compiles only while Rsa is the sole
                        // KeyAlgorithms case; a new algorithm needs a branch here.
                        KeyAlgorithms.Rsa -> {
                            val publicKey = key.publicKey
                            // Signum 1 reads both byte arrays as unsigned big-endian, so a leading
                            // byte with its high bit set is not taken as negative.
                            val spec =
                                RSAPublicKeySpec(
                                    BigInteger(1, publicKey.modulus),
                                    BigInteger(1, publicKey.exponent),
                                )
                            val rsaKey = KeyFactory.getInstance("RSA").generatePublic(spec)
                            val verifier = Signature.getInstance("SHA256withRSA")
                            verifier.initVerify(rsaKey)
                            verifier.update(payload)
                            // Returns false for a signature that does not match; malformed keys or
                            // signatures throw instead and land in the catch below.
                            verifier.verify(signature)
                        }
                    }
                    if (verifyResult)
                        return KeyCheckResult.Success
                    else
                        return KeyCheckResult.Failed(
                            reason = FileVerifyError.SIGNATURE_INVALID,
                            detail = "Signature verify failed"
                        )
                } catch (e: Throwable) {
                    // Any exception from building the key or verifying becomes
                    // PLATFORM_VERIFY_ERROR with its message.
                    return KeyCheckResult.Failed(
                        reason = FileVerifyError.PLATFORM_VERIFY_ERROR,
                        detail = e.message
                    )
                }
            }

            val checkResult = keyInvalidateCheck(resolvedKey, keyId)
            if (checkResult is KeyCheckResult.Failed)
                return VerifyResult.Failed(
                    reason = checkResult.reason,
                    detail = checkResult.detail
                )
        }

        // Success carries the hash as computed from the file and the measured size, not the
        // expected values.
        return VerifyResult.Success(
            sha256 = realSha256,
            size = realFileSize,
        )
    }
}
