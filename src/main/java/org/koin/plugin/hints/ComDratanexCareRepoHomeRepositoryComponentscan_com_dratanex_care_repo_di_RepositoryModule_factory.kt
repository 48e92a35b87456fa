/*
 * Declares an empty-bodied `_factory` overload whose only content is its HomeRepository parameter
 * type.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.HomeRepository
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_factory(contributed: HomeRepository) {}
