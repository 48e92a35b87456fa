package app.signature

// A trusted key to verify the file signature
class TrustedKey(
    keyId: String,
    val algorithm: KeyAlgorithms,
    val publicKey: RsaPublicKey,
)
