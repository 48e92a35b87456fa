package json.types

import com.google.gson.reflect.TypeToken

/**
 * Resolves to Any, the same target as JsonObjectTypeToken.
 */
class JsonValueTypeToken : TypeToken<Any>()
