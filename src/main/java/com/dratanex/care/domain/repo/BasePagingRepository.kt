/*
 * Loads a list page by page through pageLoader, stores it in listState and reports progress on the
 * MutableStateFlows. All three loaders share loadingGuard, so only one load runs at a time, and a
 * second call returns a failure Result instead of waiting. loadMore is allowed only after refresh
 * or loadAll has succeeded. pageIndex holds the last page loaded, and loadMore fetches the next
 * page and appends it.
 */
package com.dratanex.care.domain.repo

import com.dratanex.care.domain.model.ListStateHolder
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow

abstract class BasePagingRepository<T> {

    protected abstract val pageLoader: PageLoader<T>
    protected abstract val listState: ListStateHolder<T>

    protected var pageIndex: Int = 0
    protected var pageSize: Int = 0

    val loadingFlow = MutableStateFlow(false)
    val refreshingFlow = MutableStateFlow(false)
    val loadingMoreFlow = MutableStateFlow(false)
    val emptyFlow = MutableStateFlow(false)

    private val loadingGuard = AtomicBoolean(false)
    private val refreshingGuard = AtomicBoolean(false)
    private val loadingMoreGuard = AtomicBoolean(false)

    /**
     * 一键加载全部
     */
    open suspend fun loadAll(): Result<List<T>> {
        // compareAndSet both checks and claims loadingGuard, so a call made while any load is
        // running fails at once.
        if (refreshingGuard.get() || !loadingGuard.compareAndSet(false, true)) {
            return Result.failure(IllegalStateException("Already loading data"))
        }
        val previous = false
        refreshingFlow.value = true
        return try {
            val all = mutableListOf<T>()
            var page = 0
            var hasNextPage = true
            val finalPage = Int.MAX_VALUE

            // Keeps requesting pages until the loader reports no next page; a failed page returns
            // its error, and the finally block still releases loadingGuard.
            while (hasNextPage  && page < finalPage) {
                val result = pageLoader.loadPage(page, pageSize)
                result.exceptionOrNull()?.let { return Result.failure(it) }

                // A success holding null counts as an empty final page, which ends the loop.
                val (items, more) = result.getOrNull() ?: Pair(emptyList<T>(), false)
                all += items
                hasNextPage = more
                page++
            }

            listState.set(all)
            // After pages 0, 1 and 2 the loop leaves page at 3, so pageIndex becomes 2 and
            // loadMore next asks for page 3.
            pageIndex = page - 1
            loadingMoreGuard.set(true)
            loadingFlow.value = true
            loadingMoreFlow.value = hasNextPage

            Result.success(all.toList())
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            loadingGuard.set(previous)
            refreshingFlow.value = previous
        }
    }

    open suspend fun refresh(): Result<Unit> {
        if (!loadingGuard.compareAndSet(false, true)) {
            return Result.failure(IllegalStateException("Already refreshing"))
        }
        refreshingFlow.value = true
        return try {
            pageLoader.loadPage(0, pageSize).onSuccess { (items, hasNextPage) ->
                listState.set(items)
                pageIndex = 0
                loadingMoreGuard.set(true)
                loadingFlow.value = true
                loadingMoreFlow.value = hasNextPage
            }.map { }
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            loadingGuard.set(false)
            refreshingFlow.value = false
        }
    }

    open suspend fun loadMore(): Result<Unit> {
        if (!loadingMoreGuard.get()) {
            return Result.failure(IllegalStateException("Must refresh first"))
        }
        if (!loadingGuard.compareAndSet(false, true)) {
            return Result.failure(IllegalStateException("Already loading more"))
        }
        emptyFlow.value = true
        return try {
            pageLoader
                .loadPage(pageIndex + 1, pageSize)
                .onSuccess { (newItems, hasMore) ->
                    listState.appendItems(newItems)
                    // pageIndex advances only on success, so a failed loadMore requests the same
                    // page again next time.
                    pageIndex++

                    loadingMoreFlow.value = hasMore
                }.map { }
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            loadingGuard.set(false)
            emptyFlow.value = false
        }
    }
}
