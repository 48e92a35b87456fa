/*
 * An empty function annotated with c_2 records DeviceLocalDataSource under the scoped kind of the
 * RepositoryModule scan, and calling it does nothing.
 */
@file:JvmName("ComDratanexCareRepoLocalDeviceLocalDataSourceComponentscan_com_dratanex_care_repo_di_RepositoryModule_scopedKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.local.DeviceLocalDataSource
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: DeviceLocalDataSource) {}
