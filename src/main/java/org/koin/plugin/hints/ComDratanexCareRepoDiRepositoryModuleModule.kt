/*
 * Declares fourteen top-level functions annotated with c_2 whose bodies all call error("Stub!"),
 * so invoking any of them throws IllegalStateException and only their signatures carry
 * information. Each name ends in a RepositoryModule member suffix and pairs it with a contributed
 * parameter type. Eight of them add a binding0 parameter that names a second type beside the
 * contributed one. The parameter types, not the name suffixes, are what each signature records.
 */
package org.koin.plugin.hints

import com.dratanex.care.domain.repo.BleSessionRepository
import com.dratanex.care.domain.repo.DeviceFilter
import com.dratanex.care.domain.repo.DevicePropertyRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.FileUploadRepository
import com.dratanex.care.domain.repo.IRefreshingRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.domain.repo.ProfileRepository
import com.dratanex.care.domain.repo.RepositoryLifecycle
import com.dratanex.care.domain.repo.RtcxAuthRepository
import com.dratanex.care.repo.di.RepositoryModule
import com.dratanex.care.repo.usecase.BleUseCase
import com.dratanex.care.repo.usecase.HomeDeviceListUseCase
import com.dratanex.care.repo.usecase.RTCXUseCase
import app.device.cloud.CloudDeviceDao
import app.device.cloud.CloudDeviceService
import app.viewmodel2.ScopedViewModel
import kotlin.c_2

/**
 * This is the only function here keyed by RepositoryModule itself rather than by a dependency
 * type.
 */
@c_2
public fun configuration_default(contributed: RepositoryModule): Unit = error("Stub!")

@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__bleRepository(contributed: BleSessionRepository): Unit = error("Stub!")

/**
 * In the two-parameter form, binding0 names a further type next to the contributed one;
 * bleUseCase, homeDeviceListUseCase and rtcxUseCase all pair with ScopedViewModel.
 */
@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__bleUseCase(contributed: BleUseCase, binding0: ScopedViewModel): Unit = error("Stub!")

@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__deviceLocalDataSource(contributed: CloudDeviceDao): Unit = error("Stub!")

/**
 * devicePropertiesRepository, rtcxRepository and userRepository each pair their contributed type
 * with RepositoryLifecycle as binding0.
 */
@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__devicePropertiesRepository(contributed: DevicePropertyRepository, binding0: RepositoryLifecycle): Unit = error("Stub!")

@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__deviceRemoteDataSource(contributed: CloudDeviceService): Unit = error("Stub!")

/**
 * deviceRepository and productRepository both use IRefreshingRepository as binding0.
 */
@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__deviceRepository(contributed: DeviceRepository, binding0: IRefreshingRepository): Unit = error("Stub!")

@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__fileUploadRepositoryImpl(contributed: FileUploadRepository): Unit = error("Stub!")

@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__homeDeviceListUseCase(contributed: HomeDeviceListUseCase, binding0: ScopedViewModel): Unit = error("Stub!")

@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__productRepository(contributed: ProductRepository, binding0: IRefreshingRepository): Unit = error("Stub!")

/**
 * The recorded contributed type is DeviceFilter even though the suffix reads rtcxDeviceRepository,
 * so rely on the parameter type, not the name.
 */
@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__rtcxDeviceRepository(contributed: DeviceFilter): Unit = error("Stub!")

@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__rtcxRepository(contributed: RtcxAuthRepository, binding0: RepositoryLifecycle): Unit = error("Stub!")

@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__rtcxUseCase(contributed: RTCXUseCase, binding0: ScopedViewModel): Unit = error("Stub!")

@c_2
public fun moduledef_com_dratanex_care_repo_di_RepositoryModule__userRepository(contributed: ProfileRepository, binding0: RepositoryLifecycle): Unit = error("Stub!")
