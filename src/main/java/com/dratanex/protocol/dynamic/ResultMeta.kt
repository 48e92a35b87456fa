package com.dratanex.protocol.dynamic

/** Schema version a frame was decoded with, and how long the decode took in milliseconds. */
data class ResultMeta(val schemaVersion: String, val parseTime: Long)
