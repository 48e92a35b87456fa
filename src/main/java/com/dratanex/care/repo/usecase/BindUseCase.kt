/*
 * Exposes device-binding calls as a Koin factory, and each call delegates to BindRepository. Token
 * retrieval and device binding first call rtcxUseCase.tryInit, and if that fails they return its
 * failure without contacting the repository. The license call first turns a product name into its
 * serial number.
 */
package com.dratanex.care.repo.usecase

import com.dratanex.care.domain.model.RTCXLicenseSignature
import com.dratanex.care.domain.repo.ProductRepository
import compose.ota.BindRequest
import compose.ota.DeviceIdentity
import compose.ota.OtaParams
import app.viewmodel2.ScopedViewModel
import org.koin.core.annotation.Factory
import devicebind.BindRepository

@Factory
class BindUseCase(
    private val rtcxUseCase: RTCXUseCase,
    private val bindRepository: BindRepository,
    private val productRepository: ProductRepository
) : ScopedViewModel() {
    suspend fun getRTCXLicenseCode(
        productName: String,
        licenseSignature: RTCXLicenseSignature,
        deviceType: String
    ): Result<Any> {
        // An unknown product or a null serial gives an empty license key, and that key is still
        // sent to the repository.
        val licenseKey = productRepository.findProductByName(productName)?.serialNo ?: ""
        return bindRepository.getRTCXLicenseCode(licenseKey, licenseSignature, deviceType)
    }

    suspend fun checkSn(sn: DeviceIdentity): Result<Any> =  bindRepository.checkSn(sn)


    suspend fun checkBind(sn: DeviceIdentity): Result<Any> =  bindRepository.checkBind(sn)


    suspend fun getBindToken(): Result<Any> {
        // Because Result.onFailure is inline, this return exits getBindToken itself.
        rtcxUseCase.tryInit().onFailure {
            return Result.failure(it)
        }
        return bindRepository.getBindToken()
    }

    suspend fun bindDevice(deviceBindRequest: BindRequest): Result<OtaParams> {
        rtcxUseCase.tryInit().onFailure {
            return Result.failure(it)
        }
        return bindRepository.bindDevice(deviceBindRequest)
    }

    suspend fun getBindResult(bindToken: String): Result<Any> =
        bindRepository.getBindResult(bindToken)

}
