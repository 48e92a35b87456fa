/*
 * Holds five failure-kind strings in one set, such as timeout and parse.
 */
package com.dratanex.protocol.dynamic.schema

object WorkflowRetryFailure {
    val values = setOf("timeout", "transport", "parse", "ack_sequence_mismatch", "ack_rejected")
}
