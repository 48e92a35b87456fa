/*
 * Holds the compile-time string constant that names the equals condition operator.
 */
package com.dratanex.protocol.dynamic.schema

object WorkflowConditionOperator {
    const val EQUALS = "equals"
}
