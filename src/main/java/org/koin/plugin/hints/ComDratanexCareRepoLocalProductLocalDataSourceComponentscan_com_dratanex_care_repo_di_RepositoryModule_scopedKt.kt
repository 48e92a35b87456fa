/*
 * An empty function records ProductLocalDataSource in its parameter type under the scoped
 * RepositoryModule scan name, and calling it does nothing.
 */
@file:JvmName("ComDratanexCareRepoLocalProductLocalDataSourceComponentscan_com_dratanex_care_repo_di_RepositoryModule_scopedKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.local.ProductLocalDataSource
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: ProductLocalDataSource) {}
