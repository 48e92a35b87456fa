package com.dratanex.common.utils

import android.content.Context
import android.widget.Toast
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
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /** Shows msg as a short toast; [color] and [style] are the caller's display hints. */
    @JvmStatic
    fun show(color: Int, style: Int, context: Context?, msg: String) {
        context ?: return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
