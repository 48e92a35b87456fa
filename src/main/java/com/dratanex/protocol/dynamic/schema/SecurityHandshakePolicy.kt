/*
 * String constants for a handshake policy, with values kept for membership checks.
 */
package com.dratanex.protocol.dynamic.schema

object SecurityHandshakePolicy {
    const val REQUIRED = "required"
    const val OPTIONAL = "optional"

    val values: Set<String> = setOf(REQUIRED, OPTIONAL)
}
