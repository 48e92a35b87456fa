/*
 * Captures DeviceExtData.ZC as a Gson TypeToken so its full type survives erasure.
 */
package app.catalog

import com.google.gson.reflect.TypeToken
import com.dratanex.care.domain.enum_.DeviceExtData

class DeviceExtDataToken : TypeToken<DeviceExtData.ZC>()
