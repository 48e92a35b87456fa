package util

import android.content.Context
import android.os.Build
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

object DimensionUtils {
    /** The name the system build reports (Build.DISPLAY); null when it is blank. */
    @JvmStatic
    fun getSystemName(): String? = Build.DISPLAY?.takeIf { it.isNotBlank() }

    /** The dimension [id] in whole pixels for [context]. */
    @JvmStatic
    fun getDimensionPixelSize(context: Context, @DimenRes id: Int): Int =
        context.resources.getDimensionPixelSize(id)

    /** The dimension [id] in whole pixels for [view]'s context. */
    @JvmStatic
    fun getDimensionPixelSize(@DimenRes id: Int, view: View): Int =
        view.resources.getDimensionPixelSize(id)

    /** The colour [id] for [view]'s context. */
    @JvmStatic
    fun getColor(@ColorRes id: Int, view: View): Int = ContextCompat.getColor(view.context, id)
}
