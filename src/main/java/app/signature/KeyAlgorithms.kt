package app.signature

/** Public-key algorithms a trusted key can use. */
enum class KeyAlgorithms {
    Rsa,
}
