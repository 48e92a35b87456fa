package com.dratanex.care.domain.repo

import kotlinx.coroutines.flow.StateFlow

/**
 * A contract for repositories that support a common initialization and refresh lifecycle.
 */
interface IRefreshingRepository: RepositoryLifecycle {
    /**
     * Refresh the repository data.
     * By default, this will only execute once if not already initialized.
     *
     * @param initialOnly Whether to only perform initialization if not already done
     */
    suspend fun init(initialOnly: Boolean = true): Result<Unit> = refresh(initialOnly)

    /**
     * Refresh the repository data.
     *
     * @param initialOnly Whether to only perform initialization if not already done
     */
    suspend fun refresh(initialOnly: Boolean): Result<Unit>

    /**
     * Whether a refresh is currently in progress
     */
    fun isRefreshingFlow(): StateFlow<Boolean>
}
