/*
 * An empty function records RememberWifiRepositoryImpl under the factory kind of the
 * RepositoryModule scan, separate from the scoped entries.
 */
@file:JvmName("ComDratanexCareRepoRememberWifiRepositoryImplComponentscan_com_dratanex_care_repo_di_RepositoryModule_factoryKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.RememberWifiRepositoryImpl
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_factory(contributed: RememberWifiRepositoryImpl) {}
