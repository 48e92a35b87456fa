/*
 * Gson TypeToken subclass whose captured type argument is plain Any.
 */
package com.dratanex.care.domain.device.thing

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
