package com.dratanex.care.domain.repo

interface PageLoader<T> {
    /**
     * Each page completes as a Result holding a Pair of items and a Boolean (more pages follow).
     */
    suspend fun loadPage(pageNo: Int, pageSize: Int): Result<Pair<List<T>, Boolean>>
}
