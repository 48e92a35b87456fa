/*
 * Finds Android resource ids by name and type, after lowercasing the name and turning hyphens into
 * underscores, and caches each result per type and name under a lock.
 */
package app.resource

import android.annotation.SuppressLint
import android.content.Context
import java.util.Locale

object ResourceIdResolver {

    private val cache = mutableMapOf<String, Int>()

    @SuppressLint("DiscouragedApi")
    fun getResourceId(context: Context, name: String, defType: String): Int {
        if (name.isEmpty()) return -1
        // For example, "Icon-Main" becomes "icon_main", cached as "drawable/icon_main" when
        // defType is "drawable".
        val normalizedName = name.lowercase(Locale.ROOT).replace("-", "_")
        val key = "$defType/$normalizedName"
        synchronized(this) {
            return cache[key] ?: context.resources.getIdentifier(
                normalizedName,
                defType,
                context.packageName
            ).also { cache[key] = it }
        }
    }

}
