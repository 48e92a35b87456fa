/*
 * Gson type token capturing List<EnvData>, so decoded lists keep their element type.
 */
package care.model

import com.google.gson.reflect.TypeToken
import com.dratanex.care.domain.model.EnvData

class EnvDataListTypeToken : TypeToken<List<EnvData>>()
