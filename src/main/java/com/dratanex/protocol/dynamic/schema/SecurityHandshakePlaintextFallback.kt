/*
 * String constants naming when a handshake may fall back to plaintext.
 */
package com.dratanex.protocol.dynamic.schema

object SecurityHandshakePlaintextFallback {
    const val UNSUPPORTED = "unsupported"
    const val TIMEOUT = "timeout"
    const val TRANSPORT = "transport"

    val values: Set<String> = setOf(UNSUPPORTED, TIMEOUT, TRANSPORT)
    /**
     * Subset holding only UNSUPPORTED out of the three values.
     */
    val legacyOptionalDefault: Set<String> = setOf(UNSUPPORTED)
}
