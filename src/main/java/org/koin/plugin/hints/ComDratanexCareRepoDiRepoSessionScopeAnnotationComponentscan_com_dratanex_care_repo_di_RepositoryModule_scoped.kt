/*
 * Declares an empty-bodied `_scoped` overload whose parameter type is RepoSessionScopeAnnotation;
 * calling it does nothing.
 */
package org.koin.plugin.hints

import com.dratanex.care.repo.di.RepoSessionScopeAnnotation
import kotlin.c_2

@c_2
public fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: RepoSessionScopeAnnotation) {}
