/*
 * String constants for request modes, plus predicates that group them; each predicate returns
 * false for null or unrecognised modes.
 */
package com.dratanex.protocol.dynamic.schema

object SchemaRequestModes {
    const val TLV_WRITE = "tlv_write"
    const val TLV = "tlv"

    const val TLV_QUERY = "tlv_query"
    const val EMPTY_OR_TLV_QUERY = "empty_or_tlv_query"
    const val EMPTY_PAYLOAD = "empty_payload"

    fun isTlvWrite(requestMode: String?): Boolean {
        return requestMode == TLV_WRITE || requestMode == TLV
    }

    fun isQuery(requestMode: String?): Boolean {
        return requestMode == TLV_QUERY || requestMode == EMPTY_OR_TLV_QUERY
    }

    /**
     * Property queries also accept empty-payload requests on top of the two query modes.
     */
    fun isPropertyQuery(requestMode: String?): Boolean {
        return isQuery(requestMode) || requestMode == EMPTY_PAYLOAD
    }
}
