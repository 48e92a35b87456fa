/*
 * An empty function records BleUseCase in its parameter type under the scoped RepositoryModule
 * scan name.
 */
@file:JvmName("ComDratanexCareRepoUsecaseBleUseCaseComponentscan_com_dratanex_care_repo_di_RepositoryModule_scopedKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.usecase.BleUseCase
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: BleUseCase) {}
