/*
 * An empty function records PowerBankDataManager under the factory kind of the AppModule scan,
 * beside PB610UseCase, and calling it does nothing.
 */
@file:JvmName("ComDratanexIotConnectManagerPowerBankDataManagerComponentscan_com_dratanex_iot_connect_di_AppModule_factoryKt")

package org.koin.plugin.hints

import com.dratanex.iot.connect.manager.PowerBankDataManager
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_iot_connect_di_AppModule_factory(contributed: PowerBankDataManager) {}
