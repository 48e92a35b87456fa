/*
 * Declares an empty-bodied `_scoped` overload that is distinguished by its DeviceRepositoryImpl
 * parameter type.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.impl.DeviceRepositoryImpl
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: DeviceRepositoryImpl) {}
