/*
 * An empty function records RTCXDeviceDetailRemoteDataSource under the scoped RepositoryModule
 * scan name, and JvmName fixes the class that Java sees it in.
 */
@file:JvmName("ComDratanexCareRepoRemoteRTCXDeviceDetailRemoteDataSourceComponentscan_com_dratanex_care_repo_di_RepositoryModule_scopedKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.remote.RTCXDeviceDetailRemoteDataSource
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: RTCXDeviceDetailRemoteDataSource) {}
