package com.dratanex.care.repo.di

import com.dratanex.care.repo.config.AppPreferencesImpl
import org.koin.dsl.bind
import org.koin.dsl.module
import prefs.AppSettings

/**
 * The repository layer's Koin definitions (com.dratanex.care.repo, annotated @Single/@Factory/
 * @Scoped there), in plain Koin DSL.
 */
val repositoryModule = module {
    single { AppPreferencesImpl() } bind AppSettings::class
}
