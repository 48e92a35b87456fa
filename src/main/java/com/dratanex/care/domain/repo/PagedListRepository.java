package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.model.ListState;
import com.dratanex.care.domain.model.ListStateHolder;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.flow.StateFlowImpl;
import kotlinx.coroutines.flow.f_2;

/**
 * 【分页列表抽象基座】
 * 职责：持有分页列表的状态，子类提供分页加载器。
 */
public abstract class PagedListRepository<T> implements RepositoryLifecycle {

    public abstract PageLoader<T> getPageLoader();

    /**
     * Fixed at 20 and final, so subclasses cannot change the page size.
     */
    public final int pageSize = 20;

    public int pageIndex;

    // 列表状态
    public final ListStateHolder<T> listState = new ListStateHolder<T>();
    public final StateFlowImpl loadingFlow = f_2.a(Boolean.FALSE);

    public final StateFlowImpl refreshingFlow = f_2.a(Boolean.FALSE);

    public final StateFlowImpl loadingMoreFlow = f_2.a(Boolean.FALSE);

    public final StateFlowImpl emptyFlow = f_2.a(Boolean.FALSE);

    /**
     * Each guard pairs with the flow of the same kind, and both start false.
     */
    public final AtomicBoolean loadingGuard = new AtomicBoolean(false);

    public final AtomicBoolean refreshingGuard = new AtomicBoolean(false);

    public final AtomicBoolean loadingMoreGuard = new AtomicBoolean(false);

    public PagedListRepository() {
        ListState state = new ListState<>(null, null, 3, null);
        // Assigned after the field initializers have created listState, so stateFlow is set once
        // construction finishes.
        listState.stateFlow = f_2.a(state);
    }
}
