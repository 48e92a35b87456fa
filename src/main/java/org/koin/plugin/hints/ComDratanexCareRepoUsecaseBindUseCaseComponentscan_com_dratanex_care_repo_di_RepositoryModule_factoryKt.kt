/*
 * An empty function records BindUseCase under the factory kind of the RepositoryModule scan,
 * alongside RememberWifiRepositoryImpl.
 */
@file:JvmName("ComDratanexCareRepoUsecaseBindUseCaseComponentscan_com_dratanex_care_repo_di_RepositoryModule_factoryKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.usecase.BindUseCase
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_factory(contributed: BindUseCase) {}
