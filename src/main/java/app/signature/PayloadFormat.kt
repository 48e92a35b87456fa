package app.signature

/** What FileVerifier checks a signature over: the raw file bytes, or its JSON with keys sorted. */
enum class PayloadFormat {
    Sha256Algorithm,
    JsonPayload,
}
