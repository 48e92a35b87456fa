package org.koin.core.annotation

import kotlin.r_2
import kotlin.reflect.KClass

/**
 * Koin Application Annotation
 *
 * @param configurations - List of configurations to use
 * @param modules - List of Module to load
 */
@Target(AnnotationTarget.CLASS)
public annotation class KoinApplication(val configurations: Array<String> = [], val modules: Array<KClass<*>> = [r_2::class])
