/*
 * Holds the built-in root public key as a lazy value, so RsaKeyParser reads the embedded key text
 * only on the first access to rootKey.value. That read yields an RsaPublicKey with id "root-v1"
 * and the Rsa algorithm, made from the parsed modulus and exponent.
 */
package app.signature

import crypto.RsaKeyParser

/** The built-in root public key ("root-v1"), parsed on first use. */
object DefaultKeyHolder {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads parse once.
     */
    val rootKey: Lazy<RsaPublicKey> = lazy {
        val key = RsaKeyParser.parse("MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEA8Gxk2XRPybtJlfEj9StaIudl1h19zonRjiYtzDexV5rGOXekkXbrctYrExwu20hkEgjUDPp0WThSbHw2mJOjtZ6kQx2R43tTIYJ5ve4/YM/akxNmIKBEpLAqyd5AndopiELZNh8EIj6WL6TDrrjY9aLYpNRL0XaCpRwWIH2w6Zu0KPF+ykvkX/8GJVsvC75TpVnoNe8WkHJQoF7FwbfMq3sUQ/GhqLvIoGuFekXYK/SFF7H1bCsFdGAruXoXMigJ5HiTnwRjrpnqHcXzI+CIkakpaGp5THL1qEGYOE+dOeoF/v8lafAB6Me+xVu90x4WBLS5LmTWbNKca6jGg28MdYLLLxhyEIzdxc4I3HiQQK1rDQkNTw/HvLKL4/Qs/8PxnjUL3n0QTm9cMEeNP98+syjJxPWADils0pARfmwIt88DQbE996ykkWMu6CS1ay3X/JOiDP8w92aCgnO9apH57lZoeUge+FrQ/jSqVvv2KdVxArRaPeMEWgIVQkIjLqkzAgMBAAE=")
        RsaPublicKey("root-v1", KeyAlgorithms.Rsa, key.modulus, key.exponent)
    }
}
