/*
 * Names the derived-output types; sum_items is the only one defined.
 */
package com.dratanex.protocol.dynamic.schema

object WorkflowDerivedOutputType {
    const val SUM_ITEMS = "sum_items"
}
