package com.dratanex.common.utils

import android.content.Context
import logging.AppLogger

object MessageUtils {
    /** Writes msg to the debug log under the caller's class name; nothing is shown on screen. */
    @JvmStatic
    fun d(context: Context, msg: String) {
        AppLogger.d(context.javaClass.simpleName, msg)
    }

    /** Shows msg as a short toast. */
    @JvmStatic
    fun show(context: Context, msg: String) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
    }
}
