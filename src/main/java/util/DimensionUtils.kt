package util

import android.os.Build

object DimensionUtils {
    /** The name the system build reports (Build.DISPLAY); null when it is blank. */
    @JvmStatic
    fun getSystemName(): String? = Build.DISPLAY?.takeIf { it.isNotBlank() }
}
