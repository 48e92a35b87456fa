/*
 * A ComponentDialog whose content is always wrapped in a full-screen DialogScrimLayout that
 * reports outside touches. Every setContentView overload goes through setContentViewInternal. That
 * method also makes the window edge-to-edge: full size, no window animation or dim, transparent
 * system bars, and no inset fitting. Each cancel first asks cancelInterceptor. prepareForExit and
 * configureOutsideTouchHandler switch whether the wrapper handles outside touches.
 */
package com.dratanex.uikit.dialog

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.core.view.WindowCompat

class ZytComponentDialog(
    context: Context,
    theme: Int,
    private val cancelInterceptor: () -> Boolean,
) : ComponentDialog(context, theme) {

    /**
     * The current wrapper layout; null until content is set.
     */
    private var decorView: DialogScrimLayout? = null
    /**
     * scrimAmount and cancelOnTouchOutside are read only when content is set, so they must be
     * assigned before setContentView. Later changes to cancelOnTouchOutside take effect through
     * configureOutsideTouchHandler.
     */
    var scrimAmount = 0f
    var cancelOnTouchOutside = false
    var contentAttached = false

    private fun setContentViewInternal(contentView: View) {
        // Reset so that fresh content starts outside the exit phase that prepareForExit marks.
        contentAttached = false

        val bar = DialogScrimLayout(context).apply {
            setDialogContent(contentView)
            setScrimAmount(this@ZytComponentDialog.scrimAmount)
            this.isTouchEnabled = cancelOnTouchOutside
            // Outside touches go through cancel(), so cancelInterceptor can still veto them.
            this.onOutsideTouch = { this@ZytComponentDialog.cancel() }
            if (!isTouchEnabled) pendingOutsideTouch = false
        }
        decorView = bar
        // -1 is MATCH_PARENT, so the wrapper fills the window in both directions.
        super.setContentView(bar, ViewGroup.LayoutParams(-1, -1))

        // Without a window, none of the window setup below is applied.
        val window = window ?: return
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        window.setWindowAnimations(0)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
        )

        // On API 30 and above the window fits no insets itself, leaving them to the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.attributes = window.attributes.apply {
                fitInsetsTypes = 0
                fitInsetsSides = 0
            }
        }

        @Suppress("DEPRECATION")
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        // On API 29 and above the system is also stopped from enforcing contrast behind the
        // transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }

        // Lets the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    /** Starts the exit: from here on outside touches are no longer handled. */
    fun prepareForExit() {
        contentAttached = true
        decorView?.isTouchEnabled = false
    }

    /** Lets the scrim cancel the dialog on an outside touch when cancelOnTouchOutside is set. */
    fun configureOutsideTouchHandler() {
        decorView?.isTouchEnabled = cancelOnTouchOutside
    }

    override fun cancel() {
        // A true from the interceptor swallows the cancel entirely.
        if (cancelInterceptor()) return
        super.cancel()
    }

    override fun setContentView(layoutResID: Int) {
        setContentViewInternal(layoutInflater.inflate(layoutResID, null))
    }

    override fun setContentView(view: View) {
        setContentViewInternal(view)
    }

    /**
     * The given params are ignored; the wrapper always fills the window.
     */
    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        setContentViewInternal(view)
    }

    companion object {
        /**
         * Theme attribute ids in this index order: floating window, background dim enabled,
         * background dim amount.
         */
        val WINDOW_ATTRS = intArrayOf(
            android.R.attr.windowIsFloating,
            android.R.attr.backgroundDimEnabled,
            android.R.attr.backgroundDimAmount,
        )
    }
}
