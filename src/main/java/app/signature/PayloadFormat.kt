package app.signature

/**
 * What FileVerifier.verify feeds to the signature check: the raw file bytes, or the file read as
 * JSON with its keys sorted and re-encoded compactly.
 */
enum class PayloadFormat {
    Sha256Algorithm,
    JsonPayload,
}
