package com.dratanex.care.domain.device.thing.impl

import com.google.gson.reflect.TypeToken

/**
 * A subclass is needed because TypeToken reads Long from its superclass type argument.
 */
internal class LongTypeToken : TypeToken<Long>() {}
