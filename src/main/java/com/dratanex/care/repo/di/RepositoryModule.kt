/*
 * Splits the repositories into two layers: root definitions that live as long as the app, and
 * definitions scoped to a RepoSessionScope. The root factories forward to whichever session scope
 * is current through sessionScope(). Each resolution reads SessionScopeProvider.scope again, so
 * after a new session opens, the next get returns that session's instance, while references
 * injected earlier keep the old one. For a tourist login, CloudDeviceDao, CloudDeviceService,
 * DeviceFilter and RtcxAuthRepository resolve to local or virtual implementations. Several scoped
 * types are also bound as RepositoryLifecycle.
 */
package com.dratanex.care.repo.di

import app.auth.AuthManager
import app.device.cloud.CloudDeviceDao
import app.device.cloud.CloudDeviceService
import com.dratanex.care.domain.repo.BleSessionRepository
import com.dratanex.care.domain.repo.DeviceFilter
import com.dratanex.care.domain.repo.DevicePropertyRepository
import com.dratanex.care.domain.repo.RtcxAuthRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.FileUploadRepository
import com.dratanex.care.domain.repo.ProfileRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.domain.repo.RepositoryLifecycle
import com.dratanex.care.repo.BleRepositoryImpl
import com.dratanex.care.repo.device.datasource.RTCXDevicePropertiesDataSource
import com.dratanex.care.repo.device.datasource.RTXCDeviceConnectManager
import com.dratanex.care.repo.impl.DevicePropertiesRepositoryImpl
import com.dratanex.care.repo.file.FileUploadRepositoryImpl
import com.dratanex.care.repo.impl.DeviceRepositoryImpl
import com.dratanex.care.repo.impl.UserRepositoryImpl
import com.dratanex.care.repo.remote.UserRemoteDataSource
import com.dratanex.care.repo.impl.ProductRepositoryImpl
import com.dratanex.care.repo.impl.RTCXDeviceRepositoryImpl
import com.dratanex.care.repo.impl.RTCXDeviceRepositoryVirtualImpl
import com.dratanex.care.repo.impl.RTCXRepositoryImpl
import com.dratanex.care.repo.impl.RTCXRepositoryVirtualImpl
import com.dratanex.care.repo.local.AssetDataSource
import com.dratanex.care.repo.local.DeviceLocalDataSource
import com.dratanex.care.repo.local.MockDeviceLocalDataSource
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.care.repo.remote.DeviceRemoteDataSource
import com.dratanex.care.repo.remote.DeviceRemoteVirtualDataSource
import com.dratanex.care.repo.remote.ProductRemoteDataSource
import com.dratanex.care.repo.remote.RTCXDeviceDetailRemoteDataSource
import com.dratanex.care.repo.remote.RTCXDeviceListRemoteDataSource
import com.dratanex.care.repo.usecase.HomeDeviceListUseCase
import com.dratanex.care.repo.usecase.RTCXUseCase
import devicedatasource.DeviceDataSource
import com.dratanex.care.repo.provider.SessionScopeProvider
import org.koin.android.ext.koin.androidContext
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

    // These are factories, not singles, because a single would keep the first session's instance
    // across sign-out. Resolving one before a scope exists throws the IllegalStateException from
    // sessionScope().
    factory<DeviceRepository> { sessionScope().get() }
    factory<ProductRepository> { sessionScope().get() }
    factory<DevicePropertyRepository> { sessionScope().get() }
    factory<RTCXUseCase> { sessionScope().get() }
    factory<HomeDeviceListUseCase> { sessionScope().get() }
    // Unlike the forwarding factories, this is created once and kept across sessions.
    single { RTXCDeviceConnectManager(get(), get()) }
    factory<ProfileRepository> { sessionScope().get() }
    factory<FileUploadRepository> { sessionScope().get() }
    // Forwards the concrete UserRepositoryImpl type as well, so it can be injected without going
    // through ProfileRepository.
    factory<UserRepositoryImpl> { sessionScope().get() }

    scope<RepoSessionScope> {
        scoped { ProductLocalDataSource(get()) }
        scoped { ProductRemoteDataSource() }
        // Within one session, the single scoped instance answers requests for ProductRepository,
        // for RepositoryLifecycle and for its own type.
        scoped { ProductRepositoryImpl(get(), get(), get()) } binds arrayOf(ProductRepository::class, RepositoryLifecycle::class)

        scoped { DeviceLocalDataSource() }
        scoped { MockDeviceLocalDataSource(get(), get()) }
        // A tourist session keeps its devices on the phone only.
        scoped<CloudDeviceDao> {
            // isTouristLogin is read only when CloudDeviceDao is first resolved in the scope.
            // Because scoped instances are cached, that choice holds for the rest of the session.
            // Both data sources are declared above so that either one can be resolved here.
            if (get<AuthManager>().isTouristLogin) get<MockDeviceLocalDataSource>() else get<DeviceLocalDataSource>()
        }
        scoped { DeviceRepositoryImpl(get(), get(), get()) } binds arrayOf(DeviceRepository::class, RepositoryLifecycle::class)
        // androidContext() returns the Context given to Koin at startup, and fails if none was
        // given.
        scoped { BleRepositoryImpl(androidContext()) } binds arrayOf(BleSessionRepository::class, RepositoryLifecycle::class)
        scoped { DeviceRemoteDataSource() }
        scoped { DeviceRemoteVirtualDataSource() }
        scoped<CloudDeviceService> {
            // Chosen the same way as CloudDeviceDao: fixed on first resolution, for the life of
            // the session.
            if (get<AuthManager>().isTouristLogin) get<DeviceRemoteVirtualDataSource>() else get<DeviceRemoteDataSource>()
        }

        scoped { RTCXDeviceDetailRemoteDataSource() }
        scoped { RTCXDeviceRepositoryImpl(get()) }
        scoped { RTCXDeviceRepositoryVirtualImpl() }
        scoped<FileUploadRepository> { FileUploadRepositoryImpl() }
        scoped { UserRemoteDataSource() }
        scoped { UserRepositoryImpl(get(), get(), get()) } binds arrayOf(ProfileRepository::class, RepositoryLifecycle::class)

        // A tourist session has no cloud account to look devices up in.
        scoped<DeviceFilter> {
            if (get<AuthManager>().isTouristLogin) get<RTCXDeviceRepositoryVirtualImpl>() else get<RTCXDeviceRepositoryImpl>()
        }
        scoped { RTCXDeviceListRemoteDataSource() }

        scoped { RTCXRepositoryImpl(get()) }
        scoped { RTCXRepositoryVirtualImpl() }
        // A tourist session has no cloud account to log the SDK in with.
        scoped<RtcxAuthRepository> {
            if (get<AuthManager>().isTouristLogin) get<RTCXRepositoryVirtualImpl>() else get<RTCXRepositoryImpl>()
        } bind RepositoryLifecycle::class
        scoped { RTCXUseCase(get(), get(), get()) }
        scoped { HomeDeviceListUseCase(get(), get(), get(), get(), get(), get()) }

        // Also answers requests for DeviceDataSource within the session.
        scoped { RTCXDevicePropertiesDataSource(get()) } bind DeviceDataSource::class
        scoped { DevicePropertiesRepositoryImpl(get()) } binds arrayOf(DevicePropertyRepository::class, RepositoryLifecycle::class)
    }
}

/**
 * Returns the provider's current scope, or throws IllegalStateException with this message whenever
 * the provider holds none.
 */
private fun sessionScope(): Scope =
    SessionScopeProvider.scope ?: error("Session scope not initialized. Call onLogin first.")
