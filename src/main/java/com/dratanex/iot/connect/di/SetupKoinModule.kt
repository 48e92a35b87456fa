/*
 * Registers the device-setup wiring with Koin: the BLE use case, scanner, bind repository, setup
 * factory and remembered Wi-Fi repository as factories, plus the setup screens' view models. Two
 * definitions reach into the signed-in session's scope through SessionScopeProvider. They fail
 * with error() when no session scope exists, so they can only be resolved after sign-in.
 */
package com.dratanex.iot.connect.di

import com.dratanex.care.domain.repo.WifiListRepository
import com.dratanex.care.repo.RememberWifiRepositoryImpl
import com.dratanex.care.repo.device.BindRepositoryImpl
import com.dratanex.care.repo.device.BleDeviceScannerImpl
import com.dratanex.care.repo.device.setup.factory.DeviceSetupFactoryImpl
import com.dratanex.care.repo.provider.SessionScopeProvider
import com.dratanex.care.repo.usecase.BindUseCase
import com.dratanex.care.repo.usecase.BleUseCase
import devicebind.BindRepository
import scanner.BleDeviceScanner
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import com.dratanex.iot.connect.viewModel.ScanDeviceViewModel
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import com.dratanex.iot.connect.viewModel.WifiRebuildViewModel
import com.dratanex.iot.connect.viewModel.pipeline.BleDeviceSetupPipelineViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import setupfactory.DeviceSetupFactory

/** The device setup: its view models (the pipeline takes the scanned device, the screens take the pipeline) and the setup factory. */
val setupModule = module {
    // The BLE sessions are kept by the signed-in session's BLE repository.
    factory { BleUseCase(SessionScopeProvider.scope?.get() ?: error("Session scope not initialized. Call onLogin first.")) }
    factory<DeviceSetupFactory> { DeviceSetupFactoryImpl() }
    factory<BindRepository> { BindRepositoryImpl() }
    // Each factory call builds a new instance, so BindUseCase gets fresh dependencies every time
    // it is resolved.
    factory { BindUseCase(get(), get(), get()) }
    // The scanner takes its first argument from the root container and its second from the session
    // scope. Resolving it before sign-in throws IllegalStateException from error().
    factory<BleDeviceScanner> { BleDeviceScannerImpl(get(), SessionScopeProvider.scope?.get() ?: error("Session scope not initialized. Call onLogin first.")) }
    factory<WifiListRepository> { RememberWifiRepositoryImpl() }
    // getOrNull lets the pipeline be created with no parameter, whereas params.get() elsewhere
    // needs a value passed at lookup.
    viewModel { params -> BleDeviceSetupPipelineViewModel(params.getOrNull(), get()) }
    // The first injected parameter is the one the caller passes; androidContext() supplies the
    // application context registered at Koin start.
    viewModel { params -> BleDeviceSetupViewModel(androidContext(), params.get(), get(), get(), get()) }
    viewModel { WifiRebuildViewModel(get()) }
    viewModel { ScanDeviceViewModel(get(), get(), get()) }
    viewModel { ScanTargetDevViewModel(get(), get(), androidContext()) }
}
