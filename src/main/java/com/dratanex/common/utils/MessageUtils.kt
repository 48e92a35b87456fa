package com.dratanex.common.utils

import android.content.Context
import logging.AppLogger

object MessageUtils {
    /** Writes msg to the debug log under the caller's class name; nothing is shown on screen. */
    @JvmStatic
    fun d(context: Context, msg: String) {
        AppLogger.d(context.javaClass.simpleName, msg)
    }
}
