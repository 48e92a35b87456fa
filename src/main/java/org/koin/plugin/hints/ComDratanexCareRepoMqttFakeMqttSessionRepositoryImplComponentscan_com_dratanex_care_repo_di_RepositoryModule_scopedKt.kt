/*
 * An empty function records FakeMqttSessionRepositoryImpl under the scoped RepositoryModule name;
 * another entry with this name and this type would be a conflicting overload.
 */
@file:JvmName("ComDratanexCareRepoMqttFakeMqttSessionRepositoryImplComponentscan_com_dratanex_care_repo_di_RepositoryModule_scopedKt")

package org.koin.plugin.hints

import com.dratanex.care.repo.mqtt.FakeMqttSessionRepositoryImpl
import kotlin.c_2

@c_2
fun componentscan_com_dratanex_care_repo_di_RepositoryModule_scoped(contributed: FakeMqttSessionRepositoryImpl) {}
