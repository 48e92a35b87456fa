/*
 * Declares an empty-bodied `_factory` overload whose BleDeviceScannerImpl parameter type is its
 * only content.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.device.BleDeviceScannerImpl
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_factory(contributed: BleDeviceScannerImpl) {}
