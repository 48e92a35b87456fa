/*
 * Outcome of the signature step in FileVerifier.verify; Failed fields are copied into
 * VerifyResult.Failed.
 */
package app.signature

import com.dratanex.security.FileVerifyError

sealed class KeyCheckResult {
    data object Success : KeyCheckResult()
    data class Failed(
        val reason: FileVerifyError,
        val detail: String?,
    ) : KeyCheckResult()
}
