/*
 * Holds the ordered list of field definitions that make up one record.
 */
package com.dratanex.protocol.dynamic.schema

data class RecordSchema(
    val fields: List<RecordFieldDef>
)
