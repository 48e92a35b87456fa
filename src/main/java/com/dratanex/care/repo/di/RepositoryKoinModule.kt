package com.dratanex.care.repo.di

import app.auth.AuthManager
import app.storage.StoreProvider
import com.dratanex.care.repo.config.AppPreferencesImpl
import com.dratanex.care.repo.session.UserSessionManager
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module
import prefs.AppSettings

/**
 * The repository layer's Koin definitions (com.dratanex.care.repo, annotated @Single/@Factory/
 * @Scoped there), in plain Koin DSL.
 */
val repositoryModule = module {
    single { AppPreferencesImpl() } bind AppSettings::class
    single { UserSessionManager() } binds arrayOf(AuthManager::class, StoreProvider::class)
}
