/*
 * Declares an empty-bodied `_factory` overload that is keyed by DeviceSetupFactoryImpl; calling it
 * has no effect.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.device.setup.factory.DeviceSetupFactoryImpl
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_factory(contributed: DeviceSetupFactoryImpl) {}
