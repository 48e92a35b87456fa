/*
 * Pairs a list snapshot with its change record, defaulting to Replaced(items).
 */
package com.dratanex.care.domain.model

data class ListState<out T>(
    val items: List<T> = emptyList(),
    val changes: ListChange<@UnsafeVariance T> = ListChange.Replaced(items)
) : BaseBean {

    companion object
}
