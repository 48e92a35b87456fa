package com.dratanex.care.repo.local

import app.auth.AuthManager
import app.device.cloud.CloudDeviceDao
import com.dratanex.care.repo.di.RepoSessionScope
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

/**
 * The device store of a session without a cloud account (tourist): the same database as
 * [DeviceLocalDataSource], but aligning with the (always empty) cloud list deletes nothing, so
 * locally bound devices stay.
 */
@Scope(RepoSessionScope::class)
@Scoped
class MockDeviceLocalDataSource(
    private val local: DeviceLocalDataSource,
    private val authManager: AuthManager,
) : CloudDeviceDao by local {

    override suspend fun deleteExcludedBySn(sns: List<String>, userSn: String?): Int =
        if (authManager.isTouristLogin) 0 else local.deleteExcludedBySn(sns, userSn)
}
