package com.dratanex.iot.connect.utils

import android.os.Handler
import android.os.Looper

/** Posts work to the main thread's queue, never inline (the screens' touch hooks post through it). */
object MainThreadPoster {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(action: Runnable) {
        handler.post(action)
    }
}
