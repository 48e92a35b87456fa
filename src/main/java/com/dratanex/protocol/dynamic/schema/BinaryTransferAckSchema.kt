/*
 * Names an acknowledgement's status and sequence fields and the status value meaning success.
 */
package com.dratanex.protocol.dynamic.schema

data class BinaryTransferAckSchema(
    val statusField: String,
    val successValue: Long,
    val sequenceField: String
)
