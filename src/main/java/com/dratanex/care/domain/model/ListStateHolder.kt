package com.dratanex.care.domain.model

import kotlinx.coroutines.flow.MutableStateFlow

class ListStateHolder<T> {
    /**
     * Must be assigned before appendItems, or access throws UninitializedPropertyAccessException.
     */
    lateinit var stateFlow: MutableStateFlow<ListState<T>>

    // Appends the items at the end and publishes the change
    fun appendItems(items: List<T>) {
        val insertIndex = stateFlow.value.items.size
        val mutableItems = stateFlow.value.items.toMutableList()
        mutableItems.addAll(insertIndex, items)
        // Added carries the previous size, e.g. 3 old items give start index 3.
        stateFlow.value = ListState(
            items = mutableItems,
            changes = ListChange.Added(items, insertIndex)
        )
    }

    // Replaces the whole list (a ListState reports its items as replaced)
    fun set(items: List<T>) {
        stateFlow.value = ListState(items)
    }
}
