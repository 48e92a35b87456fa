/*
 * An empty function records PowerBankBleManager under the scoped AppModule scan, while the same
 * type also has a moduledef entry in the AppModule file.
 */
@file:JvmName("ComDratanexIotConnectManagerPowerBankBleManagerComponentscan_com_dratanex_iot_connect_di_AppModule_scopedKt")

package org.koin.plugin.hints

import com.dratanex.iot.connect.manager.PowerBankBleManager
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_iot_connect_di_AppModule_scoped(contributed: PowerBankBleManager) {}
