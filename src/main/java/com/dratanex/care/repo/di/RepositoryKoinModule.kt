/*
 * Declares app-wide root definitions. Most are singletons that are also bound to an interface, so
 * they can be injected through that interface. The exception is HomeRepository, which is a factory
 * and is built anew on every resolution.
 */
package com.dratanex.care.repo.di

import app.auth.AuthManager
import app.storage.StoreProvider
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.domain.repo.MarkerRepository
import com.dratanex.care.repo.AuthRepositoryImpl
import com.dratanex.care.repo.HomeRepository
import com.dratanex.care.repo.config.DevicePreferencesImpl
import com.dratanex.care.repo.device.DrataNexDeviceScanner
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.care.repo.AppConfigRepositoryImpl
import com.dratanex.care.repo.config.PolicyProviderImpl
import com.dratanex.care.repo.config.AppPreferencesImpl
import com.dratanex.care.repo.impl.EnvRepositoryImpl
import com.dratanex.care.repo.session.LogoutCoordinator
import com.dratanex.care.repo.session.UserSessionManager
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module
import prefs.AppSettings
import prefs.CompanyInfoProvider
import prefs.WallpaperStore

/**
 * The repository layer's Koin definitions (com.dratanex.care.repo, annotated @Single/@Factory/
 * @Scoped there), in plain Koin DSL.
 */
val repositoryModule = module {
    single { AppPreferencesImpl() } bind AppSettings::class
    // One UserSessionManager instance answers requests for itself, for AuthManager and for
    // StoreProvider.
    single { UserSessionManager() } binds arrayOf(AuthManager::class, StoreProvider::class)
    // The constructor argument is resolved by type from this graph.
    single { LogoutCoordinator(get()) }
    single { AppConfigRepositoryImpl() } bind AppSyncRepository::class
    single { PolicyProviderImpl() } bind CompanyInfoProvider::class
    single { AuthRepositoryImpl() } bind MarkerRepository::class
    single { EnvRepositoryImpl() } bind EnvRepository::class
    single { DevicePreferencesImpl() } bind WallpaperStore::class
    // A factory, so each injection gets its own HomeRepository.
    factory { HomeRepository() }
    single { DrataNexDeviceScanner() }
}
