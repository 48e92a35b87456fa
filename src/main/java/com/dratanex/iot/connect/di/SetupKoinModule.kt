package com.dratanex.iot.connect.di

import com.dratanex.care.domain.repo.WifiListRepository
import com.dratanex.care.repo.RememberWifiRepositoryImpl
import com.dratanex.care.repo.device.setup.factory.DeviceSetupFactoryImpl
import com.dratanex.care.repo.usecase.BleUseCase
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import com.dratanex.iot.connect.viewModel.WifiRebuildViewModel
import com.dratanex.iot.connect.viewModel.pipeline.BleDeviceSetupPipelineViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import setupfactory.DeviceSetupFactory

/** The device setup: its view models (the pipeline takes the scanned device, the screens take the pipeline) and the setup factory. */
val setupModule = module {
    single { BleUseCase() }
    factory<DeviceSetupFactory> { DeviceSetupFactoryImpl() }
    factory<WifiListRepository> { RememberWifiRepositoryImpl() }
    viewModel { params -> BleDeviceSetupPipelineViewModel(params.getOrNull(), get()) }
    viewModel { params -> BleDeviceSetupViewModel(androidContext(), params.get(), get(), get(), get()) }
    viewModel { WifiRebuildViewModel(get()) }
}
