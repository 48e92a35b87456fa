package org.koin.plugin.hints

import com.dratanex.care.repo.device.DrataNexDeviceScanner
import kotlin.c_2

/**
 * The _single overload here is keyed by DrataNexDeviceScanner, and calling it has no effect.
 */
@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_single(contributed: DrataNexDeviceScanner) {}
