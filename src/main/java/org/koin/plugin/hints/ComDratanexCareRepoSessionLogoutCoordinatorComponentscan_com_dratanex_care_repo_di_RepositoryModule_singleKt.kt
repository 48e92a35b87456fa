/*
 * An empty function records LogoutCoordinator under the single kind of the RepositoryModule scan
 * rather than scoped or factory.
 */
@file:JvmName("ComDratanexCareRepoSessionLogoutCoordinatorComponentscan_com_dratanex_care_repo_di_RepositoryModule_singleKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.session.LogoutCoordinator
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_single(contributed: LogoutCoordinator) {}
