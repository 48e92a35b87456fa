/*
 * A second Gson TypeToken subclass capturing Any, like ObjectTypeToken.
 */
package com.dratanex.care.domain.device.thing

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenAlt : TypeToken<Any>()
