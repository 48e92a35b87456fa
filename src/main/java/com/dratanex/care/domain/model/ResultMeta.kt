/*
 * Pairs a schema version string with a parse time stored as Long.
 */
package com.dratanex.care.domain.model

data class ResultMeta(val schemaVersion: String, val parseTime: Long) : BaseBean
