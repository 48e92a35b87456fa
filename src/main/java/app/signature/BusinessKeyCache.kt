package app.signature

import java.util.concurrent.ConcurrentHashMap

/** Business public keys registered at install time, by key id (e.g. "biz-v3"). */
object BusinessKeyCache {
    val keys: MutableMap<String, RsaPublicKey> = ConcurrentHashMap()
}
