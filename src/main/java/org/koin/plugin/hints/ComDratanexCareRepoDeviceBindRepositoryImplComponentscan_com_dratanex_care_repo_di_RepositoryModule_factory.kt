/*
 * Declares an empty-bodied `_factory` overload whose BindRepositoryImpl parameter type is its only
 * content.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.device.BindRepositoryImpl
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_factory(contributed: BindRepositoryImpl) {}
