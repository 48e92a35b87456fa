/*
 * Holds the compile-time string constant that names the sum-greater-than collection operator.
 */
package com.dratanex.protocol.dynamic.schema

object WorkflowCollectionOperator {
    const val SUM_GREATER_THAN = "sum_greater_than"
}
