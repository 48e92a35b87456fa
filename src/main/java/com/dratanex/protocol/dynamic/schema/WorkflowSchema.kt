/*
 * Describes a workflow by its type string plus optional paged, binary-transfer, authentication and
 * security-handshake settings, each defaulting to null.
 */
package com.dratanex.protocol.dynamic.schema

data class WorkflowSchema(
    val type: String,
    val paged: PagedWorkflowSchema? = null,
    val binaryTransfer: BinaryTransferWorkflowSchema? = null,
    val authentication: AuthenticationWorkflowSchema? = null,
    val securityHandshake: SecurityHandshakeWorkflowSchema? = null
)
