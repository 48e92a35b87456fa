package app.di

import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.repo.HomeRepository
import com.dratanex.care.repo.device.DrataNexDeviceScanner
import com.dratanex.care.repo.device.datasource.RTCXDevicePropertiesDataSource
import com.dratanex.care.repo.impl.ProductRepositoryImpl
import com.dratanex.care.repo.mqtt.FakeMqttSessionRepositoryImpl
import com.dratanex.care.repo.session.LogoutCoordinator
import com.dratanex.device.mqtt.MqttDeviceSessionRepository
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import com.dratanex.iot.connect.viewModel.PB610BatteryInfoViewModel
import com.dratanex.iot.connect.viewModel.PB610ScreenSettingsViewModel
import com.dratanex.iot.connect.viewModel.WifiRebuildViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/* =======================
 * Feature DI Modules
 * ======================= */

// Mqtt
val mqttModule = module {

    single<MqttDeviceSessionRepository> {
        MqttDeviceSessionRepository(
            manager = get()
        )
    }

    // This is bound only to its concrete type, so a request for MqttDeviceSessionRepository still
    // receives the instance defined above, never this one.
    single {
        FakeMqttSessionRepositoryImpl()
    }
}


/**
 * Bluetooth 中央扫描设备管理入口
 */
val bleScanModule = module {
    // factory builds a new DrataNexDeviceScanner on every injection, so each consumer holds its own
    // scanner and no scan state is shared between them.
    factory {
        DrataNexDeviceScanner()
    }

}

/**
 * Bluetooth 低功耗设备管理入口
 */
val bleDeviceModule = module {
    // One PowerBankBleManager is shared app-wide.
    single {
        PowerBankBleManager()
    }
}



/**
 * 首页功能模块
 */
val homeaModule = module {
    factory { HomeRepository() }
}

val homeModule = module {

    // RTCXDevicePropertiesDataSource is no DeviceRepository: the single is bound to its own type.
    single {
        RTCXDevicePropertiesDataSource(get())
    }
}


val bleSetupModule = module {

    viewModel {
        WifiRebuildViewModel(
            savedStateHandle = get()
        )
    }
    viewModel {
        BleDeviceSetupViewModel(
            context = get(),
            pipeline = get(),
            wifiListRepository = get(),
            deviceRepository = get(),
            productRepository = get()
        )
    }
}



/**
 * pb610
 * **/
val pb610Module = module {

    // The device id is a required definition parameter here
    viewModel { params ->
        PB610BatteryInfoViewModel(get(), params.get())
    }

    // The device id is an optional definition parameter here
    viewModel { params ->
        PB610ScreenSettingsViewModel(get(), params.getOrNull(), get())
    }

}


/* ==================================================
 * 基础设施模块
 * ================================================== */
val singleModule = module {

    // Each get() must match a definition in a loaded module, or Koin throws when ProductRepository
    // is first resolved.
    single<ProductRepository> {
        ProductRepositoryImpl(
            localDataSource = get(),
            remoteDataSource = get(),
            assetDataSource = get()
        )
    }

    /* =========================
     * Repository
     * ========================= */

    singleOf(::LogoutCoordinator)
}
