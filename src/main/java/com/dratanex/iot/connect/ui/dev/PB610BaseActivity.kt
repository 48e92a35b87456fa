/*
 * Abstract base activity for PB610 screens that sends window insets to a toolbar listener and
 * keeps a toast theme updated from a view model flow. It also turns the loss of an established BLE
 * connection into a failure toast. The flows are collected in coroutines started from
 * lifecycleScope. onDestroy removes any runnable held in pendingRunnable from the main-thread
 * handler.
 */
package com.dratanex.iot.connect.ui.dev

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.ui.theme.DashboardThemeFactory
import app.ui.theme.ToastTheme
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseActivity
import com.dratanex.iot.connect.viewModel.PB610BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * PB610-specific base activity.
 * Handles window insets, BLE disconnect-toast, and PB610 toast themes.
 */
abstract class PB610BaseActivity : BaseActivity() {

    // Set while the BLE connection is up, so a later drop can be reported once
    var wasConnected: Boolean = false

    /**
     * Removed from mainHandler's queue and cleared in onDestroy.
     */
    var pendingRunnable: Runnable? = null
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Used until bindPB610ToastTheme collects a theme from the view model.
     */
    var toastTheme: ToastTheme = DashboardThemeFactory.createToastAnimations(false)

    companion object {
        const val DEFAULT_CODE = 0

        @JvmStatic
        fun showToast(activity: PB610BaseActivity, message: String, isSuccess: Boolean) {
            val toastType = if (isSuccess) PB610ToastType.SUCCESS else PB610ToastType.FAILED
            // Runs the toast on the UI thread, so callers may invoke this from background
            // coroutines.
            activity.runOnUiThread {
                ToastManager.getInstance().showToast(activity, message, false, 1000, toastType)
            }
        }
    }

    fun installInsetsListener(target: View) {
        ViewCompat.setOnApplyWindowInsetsListener(target, ToolbarInsetsListener(this))
    }

    fun bindPB610ToastTheme(viewModel: PB610BaseViewModel) {
        lifecycleScope.launchCoroutine {
            viewModel.toastThemeFlow.collect { theme -> toastTheme = theme }
        }
    }

    /**
     * Observe BLE connection state for the disconnect toast.
     * Toast is shown only when an established connection drops.
     */
    fun startBleDisconnectObserver(connectionStateFlow: Flow<Boolean>) {
        lifecycleScope.launchCoroutine {
            // Repeated values are dropped, so true, true, false gives one toast. A first false
            // while wasConnected is false shows nothing.
            connectionStateFlow.distinctUntilChanged().collect { isConnected ->
                if (isConnected) {
                    wasConnected = true
                } else if (wasConnected) {
                    wasConnected = false
                    // A drop while paused or stopped still resets wasConnected, but no toast is
                    // shown.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        showToast(this@PB610BaseActivity, getString(R.string.str100000000000259), false)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingRunnable = null
    }
}
