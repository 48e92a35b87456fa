package com.dratanex.bundle

/**
 * Thrown when installing an RN Bundle package fails.
 *
 * @param message Detailed error message
 * @param cause Underlying exception cause
 */
class RnBundleInstallException(message: String, cause: Throwable? = null) : Exception(message, cause)
