/*
 * Gson type token capturing List<String> for decoding arrays of strings.
 */
package care.model

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
