/*
 * Declares an empty-bodied `_scoped` overload that is keyed by RTCXDevicePropertiesDataSource; it
 * coexists with same-named overloads because the parameter types differ.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.device.datasource.RTCXDevicePropertiesDataSource
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: RTCXDevicePropertiesDataSource) {}
