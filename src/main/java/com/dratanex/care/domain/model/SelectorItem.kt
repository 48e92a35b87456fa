/*
 * Wraps a value with a name mapper and a selection flag.
 */
package com.dratanex.care.domain.model

data class SelectorItem<T>(
    val data: T,
    val dataToName: (T) -> Any,
    val selected: Boolean = false,
) : BaseBean {
    /**
     * Int names go through stringResolver; other results use toString.
     */
    fun getNameText(stringResolver: (Int) -> String): String {
        return when (val value = dataToName(data)) {
            is Int -> stringResolver(value)
            else -> value.toString()
        }
    }
}
