/*
 * Names the two request encodings, raw and TLV write, as string constants.
 */
package com.dratanex.protocol.dynamic.schema

internal object SecureWorkflowRequestEncoding {
    const val RAW = "raw"
    const val TLV_WRITE = "tlv_write"
}
