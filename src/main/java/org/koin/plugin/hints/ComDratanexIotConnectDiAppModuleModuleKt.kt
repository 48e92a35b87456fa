/*
 * Three annotated functions tie AppModule's default configuration and its powerBankBleConnector
 * and powerBankBleManager definitions to their types, and each one throws IllegalStateException if
 * called.
 */
@file:JvmName("ComDratanexIotConnectDiAppModuleModuleKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.device.powerbank.BleDeviceSessionManager
import com.dratanex.iot.connect.di.AppModule
import com.dratanex.iot.connect.manager.PowerBankBleManager
import connector.PowerBankBleConnector
import kotlin.c_2

@c_2
fun configuration_default(contributed: AppModule) {
    throw IllegalStateException("Stub!")
}

@c_2
fun moduledef_com_dratanex_iot_connect_di_AppModule__powerBankBleConnector(contributed: PowerBankBleConnector) {
    throw IllegalStateException("Stub!")
}

/**
 * Beside the contributed PowerBankBleManager, binding0 and binding1 list BleDeviceSessionManager
 * and PowerBankBleConnector, the second being the type that powerBankBleConnector above records.
 */
@c_2
fun moduledef_com_dratanex_iot_connect_di_AppModule__powerBankBleManager(contributed: PowerBankBleManager, binding0: BleDeviceSessionManager, binding1: PowerBankBleConnector) {
    throw IllegalStateException("Stub!")
}
