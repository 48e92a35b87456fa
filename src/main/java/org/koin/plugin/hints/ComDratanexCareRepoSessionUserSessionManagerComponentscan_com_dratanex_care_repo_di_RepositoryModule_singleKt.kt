/*
 * An empty function records UserSessionManager under the single kind of the RepositoryModule scan,
 * beside LogoutCoordinator, and calling it does nothing.
 */
@file:JvmName("ComDratanexCareRepoSessionUserSessionManagerComponentscan_com_dratanex_care_repo_di_RepositoryModule_singleKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.session.UserSessionManager
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_single(contributed: UserSessionManager) {}
