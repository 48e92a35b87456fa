/*
 * An empty function records AboutViewModel under the viewmodel kind of the AppModule scan, and
 * calling it does nothing.
 */
@file:JvmName("ComDratanexIotConnectViewModelAboutViewModelComponentscan_com_dratanex_iot_connect_di_AppModule_viewmodelKt")

package org.koin.plugin.hints

import com.dratanex.iot.connect.viewModel.AboutViewModel
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_iot_connect_di_AppModule_viewmodel(contributed: AboutViewModel) {}
