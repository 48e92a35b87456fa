package json.types

import com.google.gson.Gson

/**
 * The app's shared Gson instance.
 */
object GsonProvider {
    val gson: Gson = Gson()
}
