package com.dratanex.care.domain.repo;

/**
 * 数据加载接口
 */
public interface DataLoaderRepository extends DisposableRepository {

    /**
     * Takes no continuation, so the call returns its Object directly.
     */
    Object load();
}
