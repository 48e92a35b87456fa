/*
 * Lists the distinct failure kinds that file verification code can report.
 */
package com.dratanex.security

enum class FileVerifyError {
    FILE_MISSING,
    HASH_MISMATCH,
    SIZE_MISMATCH,
    KEY_NOT_FOUND,
    ALGORITHM_UNSUPPORTED,
    SIGNATURE_INVALID,
    BAD_ARGUMENT,
    IO_ERROR,
    PLATFORM_VERIFY_ERROR;
}
