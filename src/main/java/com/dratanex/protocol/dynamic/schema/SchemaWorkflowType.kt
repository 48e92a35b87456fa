/*
 * Each workflow type name is a lowercase snake_case compile-time string constant.
 */
package com.dratanex.protocol.dynamic.schema

/** Supported workflow type names. */
internal object SchemaWorkflowType {

    const val SECURITY_HANDSHAKE = "security_handshake"

    const val AUTHENTICATION = "authentication"

    const val BINARY_TRANSFER = "binary_transfer"

    const val PAGED = "paged"
}
