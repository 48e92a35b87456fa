/*
 * Describes incremental list edits as a sealed hierarchy: runs added or removed at a position,
 * single-item updates and moves, full replacement, and a Batch grouping other changes. Every
 * variant is covariant, so a ListChange<Nothing> fits any item type.
 */
package com.dratanex.care.domain.model

/**
 * 通用列表变更表示
 *
 * 用于传递列表增量更新指令。
 */
sealed class ListChange<out T> {
    data class Added<out T>(
        val items: List<T>,
        val position: Int
    ) : ListChange<T>(), BaseBean

    data class Removed<out T>(
        val items: List<T>,
        val position: Int
    ) : ListChange<T>(), BaseBean

    data class Updated<out T>(
        val item: T,
        val position: Int
    ) : ListChange<T>(), BaseBean

    data class Moved<out T>(
        val item: T,
        val fromPosition: Int,
        val toPosition: Int
    ) : ListChange<T>(), BaseBean

    data class Replaced<out T>(
        val newList: List<T>
    ) : ListChange<T>(), BaseBean

    /**
     * A Batch can hold further Batch values, so consumers may need to recurse.
     */
    data class Batch<out T>(
        val changes: List<ListChange<T>>
    ) : ListChange<T>(), BaseBean
}
