package com.dratanex.care.domain.repo;

public interface PageLoader<T> {
    /**
     * Each page completes as a Result holding a Pair of items and a Boolean.
     */
    java.lang.Object loadPage_0E7RQCE(int pageIndex, int pageSize, kotlin.coroutines.Continuation<? super kotlin.Result<? extends kotlin.Pair<? extends java.util.List<? extends T>, java.lang.Boolean>>> $completion);
}
