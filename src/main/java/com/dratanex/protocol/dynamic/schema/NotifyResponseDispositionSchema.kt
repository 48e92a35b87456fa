/*
 * Describes a notify response disposition as a kind string plus optional messageField and
 * sourceField strings.
 */
package com.dratanex.protocol.dynamic.schema

data class NotifyResponseDispositionSchema(
    val kind: String,
    val messageField: String? = null,
    val sourceField: String? = null
)
