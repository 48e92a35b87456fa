package com.dratanex.common.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    /**
     * Shows msg as a short toast, centred horizontally, yOffsetDp above the bottom edge. Type 0 is
     * the plain toast.
     */
    @JvmStatic
    fun showToast(type: Int, yOffsetDp: Int, context: Context, msg: String) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        val offset = (yOffsetDp * context.resources.displayMetrics.density).toInt()
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, offset)
        toast.show()
    }

    /** Shows msg as a plain short toast. */
    @JvmStatic
    fun showShort(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /** Shows msg as a short toast in the middle of the screen. */
    @JvmStatic
    fun showToastCenter(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).apply { setGravity(Gravity.CENTER, 0, 0) }.show()
    }
}
