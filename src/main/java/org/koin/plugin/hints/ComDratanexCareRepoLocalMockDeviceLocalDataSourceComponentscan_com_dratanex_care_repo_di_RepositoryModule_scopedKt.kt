/*
 * An empty function records MockDeviceLocalDataSource under the same scoped RepositoryModule name,
 * overloading the others only by its parameter type.
 */
@file:JvmName("ComDratanexCareRepoLocalMockDeviceLocalDataSourceComponentscan_com_dratanex_care_repo_di_RepositoryModule_scopedKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.local.MockDeviceLocalDataSource
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: MockDeviceLocalDataSource) {}
