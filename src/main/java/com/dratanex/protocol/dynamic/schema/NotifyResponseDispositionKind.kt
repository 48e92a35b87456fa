/*
 * Holds the one disposition kind constant, the error string.
 */
package com.dratanex.protocol.dynamic.schema

object NotifyResponseDispositionKind {
    const val ERROR = "error"
}
