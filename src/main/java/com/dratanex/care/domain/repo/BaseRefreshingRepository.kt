package com.dratanex.care.domain.repo

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Base implementation for repositories that support background refreshing.
 */
abstract class BaseRefreshingRepository : IRefreshingRepository, ConfigChangeListener {

    val scope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    // Use nullable to track if it has been initialized at least once
    // null = never initialized, true = initialized successfully, false = initializing
    private var hasInitializedFlag: Boolean? = null
    
    // Track if a refresh is in progress to prevent concurrent refreshes
    private val isRefreshingFlag = AtomicBoolean(false)
    private val _isRefreshingFlow = MutableStateFlow(false)
    
    // Config change flag to force refresh on configuration changes
    private val isConfigurationChangedFlag = AtomicBoolean(false)

    /**
     * Whether the repository has been initialized successfully.
     */
    fun isInit() = hasInitializedFlag == true

    /**
     * Perform the actual refresh work.
     * @return Result indicating success or failure
     */
    abstract suspend fun performRefresh(): Result<Unit>

    /**
     * Implementation of the base refresh logic.
     */
    override suspend fun refresh(initialOnly: Boolean): Result<Unit> {
        // If initialOnly is true and we already initialized successfully, skip
        if (initialOnly && hasInitializedFlag == true && !isConfigurationChangedFlag.getAndSet(false)) {
            // A pending configuration change is consumed here, forcing one full refresh despite
            // earlier success.
            return Result.success(Unit)
        }

        // Set as initializing
        hasInitializedFlag = false

        // Prevent concurrent refreshes
        if (!isRefreshingFlag.compareAndSet(false, true)) {
            // hasInitializedFlag is already false here, so a rejected call still makes isInit()
            // false until the running refresh ends.
            return Result.failure(Exception("Already refreshing"))
        }

        _isRefreshingFlow.value = true
        return try {
            // getOrThrow turns a failed Result into an exception, so failure reaches the catch and
            // the flag stays false.
            withContext(Dispatchers.IO) {
                performRefresh()
            }.getOrThrow()

            // Mark as successfully initialized
            if (hasInitializedFlag == false) {
                // Only promoted from false; a reset to null during the refresh is kept.
                hasInitializedFlag = true
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            // Both refresh markers are cleared on every exit path, including failure.
            isRefreshingFlag.set(false)
            _isRefreshingFlow.value = false
        }
    }

    /**
     * Flow to observe the refresh state
     */
    override fun isRefreshingFlow(): StateFlow<Boolean> = _isRefreshingFlow

    /**
     * Reset initialized flag to allow re-initialization
     */
    fun resetInitializedFlag() {
        hasInitializedFlag = null
    }

    /**
     * Clean up resources when the repository is no longer needed.
     * Override this to add custom cleanup logic.
     */
    override fun onCleared() {
    }

    override fun onConfigurationChanged() {
        // Makes the next initialOnly refresh run even when already initialized.
        isConfigurationChangedFlag.set(true)
    }

    override fun onLogin(isLogin: Boolean) {
    }
}
