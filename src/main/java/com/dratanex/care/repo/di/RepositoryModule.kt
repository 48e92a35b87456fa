package com.dratanex.care.repo.di

import app.auth.AuthManager
import app.device.cloud.CloudDeviceDao
import app.device.cloud.CloudDeviceService
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.RepositoryLifecycle
import com.dratanex.care.repo.impl.DeviceRepositoryImpl
import com.dratanex.care.repo.local.AssetDataSource
import com.dratanex.care.repo.local.DeviceLocalDataSource
import com.dratanex.care.repo.local.MockDeviceLocalDataSource
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.care.repo.remote.DeviceRemoteDataSource
import com.dratanex.care.repo.remote.DeviceRemoteVirtualDataSource
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * RepositoryModule: the care repositories (@Single/@Factory at the root, @Scoped in the
 * RepoSessionScope that SessionScopeProvider opens per session) in plain Koin DSL. The root
 * factories of the session types resolve them from the current session scope, as the generated
 * RepositoryModule provider functions did.
 */
val careRepositoryModule = module {
    single { SessionConfig() }
    single { AssetDataSource() }

    factory<DeviceRepository> { sessionScope().get() }

    scope<RepoSessionScope> {
        scoped { ProductLocalDataSource(get()) }

        scoped { DeviceLocalDataSource() }
        scoped { MockDeviceLocalDataSource(get(), get()) }
        // A tourist session keeps its devices on the phone only.
        scoped<CloudDeviceDao> {
            if (get<AuthManager>().isTouristLogin) get<MockDeviceLocalDataSource>() else get<DeviceLocalDataSource>()
        }
        // The cloud device list: over HTTP, or kept on the phone for a tourist session.
        scoped<CloudDeviceService> {
            if (get<AuthManager>().isTouristLogin) DeviceRemoteVirtualDataSource() else DeviceRemoteDataSource()
        }
        scoped { DeviceRepositoryImpl(get(), get(), get()) } binds arrayOf(DeviceRepository::class, RepositoryLifecycle::class)
    }
}

private fun sessionScope(): Scope =
    SessionScopeProvider.scope ?: error("Session scope not initialized. Call onLogin first.")
