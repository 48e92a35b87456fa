/*
 * Holds the shared state for a paged list, with subclasses supplying the page loader through
 * getPageLoader. The list contents sit in a ListStateHolder. Four Boolean state flows publish
 * loading, refreshing, loading-more and empty status, and three atomic flags pair with the first
 * three of them. No loading logic lives here: this class only initialises these public fields.
 */
package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.model.ListState;
import com.dratanex.care.domain.model.ListStateHolder;

import java.util.concurrent.atomic.AtomicBoolean;

import com.dratanex.care.domain.model.ListChange;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * 【分页列表抽象基座】
 * 职责：持有分页列表的状态，子类提供分页加载器。
 */
public abstract class PagedListRepository<T> implements RepositoryLifecycle {

    public abstract PageLoader<T> getPageLoader();

    public final int pageSize = 20;

    /**
     * This starts at 0, and nothing in this class advances it.
     */
    public int pageIndex;

    // 列表状态
    public final ListStateHolder<T> listState = new ListStateHolder<T>();
    public final MutableStateFlow<Boolean> loadingFlow = StateFlowKt.MutableStateFlow(Boolean.FALSE);

    public final MutableStateFlow<Boolean> refreshingFlow = StateFlowKt.MutableStateFlow(Boolean.FALSE);

    public final MutableStateFlow<Boolean> loadingMoreFlow = StateFlowKt.MutableStateFlow(Boolean.FALSE);

    public final MutableStateFlow<Boolean> emptyFlow = StateFlowKt.MutableStateFlow(Boolean.FALSE);

    /**
     * An AtomicBoolean supports compareAndSet, which lets one caller claim a load kind at a time,
     * unlike the flows, which only publish status.
     */
    public final AtomicBoolean loadingGuard = new AtomicBoolean(false);

    public final AtomicBoolean refreshingGuard = new AtomicBoolean(false);

    public final AtomicBoolean loadingMoreGuard = new AtomicBoolean(false);

    public PagedListRepository() {
        // The initial state is an empty list with a Replaced change over that same empty list, so
        // collectors see a defined value before any page arrives.
        ListState<T> state = new ListState<>(CollectionsKt.emptyList(), new ListChange.Replaced<>(CollectionsKt.emptyList()));
        listState.stateFlow = StateFlowKt.MutableStateFlow(state);
    }
}
