/*
 * An empty function records PB610UseCase under the factory kind of the AppModule scan, and calling
 * it does nothing.
 */
@file:JvmName("ComDratanexIotConnectDomainPB610UseCaseComponentscan_com_dratanex_iot_connect_di_AppModule_factoryKt")

package org.koin.plugin.hints

import com.dratanex.iot.connect.domain.PB610UseCase
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_iot_connect_di_AppModule_factory(contributed: PB610UseCase) {}
