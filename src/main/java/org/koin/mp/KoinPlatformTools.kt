package org.koin.mp

import kotlin.reflect.KClass

/**
 * Default KClass name, built from its hash code
 */
public fun KoinPlatformTools.getKClassDefaultName(kClass: KClass<*>): String = "KClass@${kClass.hashCode()}"
