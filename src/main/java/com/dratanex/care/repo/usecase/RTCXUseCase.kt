/*
 * Exposes login state and auth and device operations of the injected auth repository inside the
 * repo session scope, taking country and server node from the environment repository's currently
 * selected entry. getDevices depends on tryInit: it runs initialization first and asks the device
 * filter only once that succeeds. unInit, called through ScopedViewModel, hands teardown to the
 * auth repository.
 */
package com.dratanex.care.repo.usecase

import com.dratanex.care.domain.repo.DeviceFilter
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.domain.repo.RTCXLoginState
import com.dratanex.care.domain.repo.RtcxAuthRepository
import com.dratanex.care.repo.di.RepoSessionScope
import device.info.DeviceInfo2
import kotlinx.coroutines.flow.StateFlow
import app.viewmodel2.ScopedViewModel
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

@Scoped
@Scope(RepoSessionScope::class)
class RTCXUseCase (
    private val envRepository: EnvRepository,
    private val rtcxRepository: RtcxAuthRepository,
    private val rtcxDeviceRepository: DeviceFilter,
) : ScopedViewModel(){
    val loginState: StateFlow<RTCXLoginState> = rtcxRepository.loginState

    suspend fun tryInit(): Result<Unit> {
        // With no environment selected, init falls back to the literal "CN" for country and an
        // empty server node code; the selection is read on every call, so a switch of environment
        // applies to the next call.
        return rtcxRepository.tryInit(envRepository.select.value?.countryId ?: "CN",envRepository.select.value?.serverNodeCode ?: "")
    }

    suspend fun fetchAuthCode(): Result<String> {
        return rtcxRepository.fetchAuthCode(envRepository.select.value?.serverNodeCode ?: "")
    }

    suspend fun getDevices(devices: List<DeviceInfo2>): Result<List<DeviceInfo2>> {
        // An initialization failure is returned as-is and the device filter is not called; on
        // success the filter's own Result is returned unchanged.
        return tryInit()
            .fold(
                onSuccess = {
                    rtcxDeviceRepository.getDevices(devices)
                },
                onFailure = {
                    Result.failure(it)
                }
            )

    }

    override fun unInit() {
        rtcxRepository.unInit()
    }

}
