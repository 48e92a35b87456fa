/*
 * A named Gson TypeToken that captures String as its type.
 */
package com.dratanex.care.domain.device.thing.impl

import com.google.gson.reflect.TypeToken

class ThingStringTypeToken : TypeToken<String>()
