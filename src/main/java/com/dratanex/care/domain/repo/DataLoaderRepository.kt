package com.dratanex.care.domain.repo

/**
 * 数据加载接口
 */
interface DataLoaderRepository : DisposableRepository {

    /**
     * Does not suspend; the outcome is returned directly.
     */
    fun load(): Result<Unit>
}
