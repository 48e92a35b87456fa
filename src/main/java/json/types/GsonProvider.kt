package json.types

import com.google.gson.Gson

/** The app's one Gson instance (JSON of stored values and HTTP bodies). */
object GsonProvider {
    val gson: Gson = Gson()
}
