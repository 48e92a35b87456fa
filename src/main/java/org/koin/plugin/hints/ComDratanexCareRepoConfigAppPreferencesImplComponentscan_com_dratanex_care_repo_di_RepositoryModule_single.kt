/*
 * Declares an empty-bodied `_single` overload that is distinguished by its AppPreferencesImpl
 * parameter type.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.config.AppPreferencesImpl
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_single(contributed: AppPreferencesImpl) {}
