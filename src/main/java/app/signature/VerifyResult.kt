/*
 * Result of FileVerifier.verify: computed hash and size on success, or the first failing check's
 * reason.
 */
package app.signature

import com.dratanex.security.FileVerifyError

sealed class VerifyResult {
    data class Success(val sha256: String, val size: Long) : VerifyResult()
    data class Failed(
        val reason: FileVerifyError,
        val detail: String?,
    ) : VerifyResult()
}
