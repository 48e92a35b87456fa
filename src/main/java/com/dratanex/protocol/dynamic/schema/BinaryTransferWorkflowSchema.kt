/*
 * Configures a chunked binary transfer: configure step, data command, chunk size, ack and retry
 * rules, with optional metadata, first chunk index and chunk timeout.
 */
package com.dratanex.protocol.dynamic.schema

data class BinaryTransferWorkflowSchema(
    val configureStep: WorkflowCommandStepSchema,
    val dataCommand: String,
    val metadata: BinaryTransferMetadataSchema? = null,
    val chunkSize: Int,
    val firstChunkIndex: Int? = null,
    val ack: BinaryTransferAckSchema,
    val retry: WorkflowRetrySchema,
    val chunkTimeoutMs: Long? = null
)
