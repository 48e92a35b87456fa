/*
 * Declares an empty-bodied `_single` overload whose AssetDataSource parameter type is its only
 * content.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.local.AssetDataSource
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_single(contributed: AssetDataSource) {}
