package app.signature

/** Signature key algorithms FileVerifier can check (RSA, SHA256withRSA). */
enum class KeyAlgorithms {
    Rsa,
}
