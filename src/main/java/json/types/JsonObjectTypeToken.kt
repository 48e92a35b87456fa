package json.types

import com.google.gson.reflect.TypeToken

/**
 * With Any as the target, Gson yields maps, lists, strings, doubles or booleans according to the
 * JSON.
 */
class JsonObjectTypeToken : TypeToken<Any>()
