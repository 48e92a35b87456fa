package com.dratanex.iot.connect.di

import com.dratanex.care.repo.device.powerbank.BleDeviceSessionManager
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.domain.PB610UseCase
import com.dratanex.iot.connect.manager.PowerBankDataManager
import com.dratanex.iot.connect.viewModel.PB610BatteryInfoViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceBindViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceChargeModeSetViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceLogRecodeViewModel
import com.dratanex.iot.connect.viewModel.PB610ScreenSettingsViewModel
import com.dratanex.iot.connect.viewModel.PB610SettingsViewModel
import connector.PowerBankBleConnector
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.binds
import org.koin.dsl.module
import org.koin.dsl.onClose

/**
 * The PB610 manager layer (the session's @Scoped PowerBankBleManager, AppModule's @Factory lookups and
 * PowerBankDataManager) and the PB610 pages' view models in plain Koin DSL: one manager per signed-in session, its sessions
 * disposed when the session scope closes.
 */
val pb610Module = module {
    scope<RepoSessionScope> {
        scoped { PowerBankBleManager() } onClose { it?.clear() } binds arrayOf(BleDeviceSessionManager::class, PowerBankBleConnector::class)
    }
    // The annotated AppModule's @Factory functions: the session's manager, and it as the connector.
    factory<PowerBankBleManager> { AppModule().powerBankBleManager() }
    factory<PowerBankBleConnector> { AppModule().powerBankBleConnector(get()) }
    factory { PowerBankDataManager(get()) }
    factory { PB610UseCase(get(), get()) }
    viewModel { params -> PB610BatteryInfoViewModel(get(), params.get()) }
    viewModel { params -> PB610DeviceDetailViewModel(get(), get(), params.get()) }
    viewModel { params -> PB610DeviceChargeModeSetViewModel(get(), params.get()) }
    viewModel { PB610DeviceBindViewModel(get(), get()) }
    viewModel { params -> PB610DeviceLogRecodeViewModel(get(), params.get()) }
    viewModel { params -> PB610ScreenSettingsViewModel(get(), params.getOrNull(), androidContext()) }
    viewModel { params -> PB610SettingsViewModel(get(), params.get(), get(), get()) }
}
