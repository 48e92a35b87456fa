package app.signature

import java.util.concurrent.ConcurrentHashMap

/** Business public keys registered by key id (for example "biz-v2"), looked up by FileVerifier. */
object BusinessKeyCache {
    val keys: MutableMap<String, RsaPublicKey> = ConcurrentHashMap()
}
