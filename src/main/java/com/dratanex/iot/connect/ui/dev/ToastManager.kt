package com.dratanex.iot.connect.ui.dev

import android.app.Activity
import android.widget.Toast

/** Shows the PB610 screens' toasts, one at a time. */
class ToastManager private constructor() {
    private var current: Toast? = null

    /** Shows [message] for about [durationMs]; unless [keepPrevious], the one showing is replaced. */
    fun showToast(activity: Activity, message: String, keepPrevious: Boolean, durationMs: Int, type: PB610ToastType) {
        if (!keepPrevious) current?.cancel()
        current = Toast.makeText(activity, message, if (durationMs > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            .apply { show() }
    }

    companion object {
        private val shared by lazy { ToastManager() }

        @JvmStatic
        fun getInstance(): ToastManager = shared
    }
}
