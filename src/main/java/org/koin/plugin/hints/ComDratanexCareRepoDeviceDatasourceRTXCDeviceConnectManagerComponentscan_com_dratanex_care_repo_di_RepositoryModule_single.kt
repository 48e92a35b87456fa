/*
 * Declares an empty-bodied `_single` overload that is keyed by RTXCDeviceConnectManager; calling
 * it has no effect.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.device.datasource.RTXCDeviceConnectManager
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_single(contributed: RTXCDeviceConnectManager) {}
