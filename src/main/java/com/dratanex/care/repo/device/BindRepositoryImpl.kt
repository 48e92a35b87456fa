/*
 * Implements device binding by forwarding each call to ApiClient's device API and returning its
 * Result unchanged. Several methods downcast the generic DeviceIdentity and BindRequest parameters
 * to network DTOs, so callers must pass those concrete types. As a Koin @Factory holding no state,
 * each injection gets a fresh instance.
 */
package com.dratanex.care.repo.device

import com.dratanex.care.domain.model.RTCXLicenseSignature
import com.dratanex.network.client.ApiClient
import com.dratanex.network.dto.DeviceBindRequest
import com.dratanex.network.dto.DeviceSn
import devicebind.BindRepository
import compose.ota.BindRequest
import compose.ota.DeviceIdentity
import compose.ota.OtaParams
import org.koin.core.annotation.Factory

/**
 * 绑定仓库实现
 * 
 * 接口方法：
 * - getBindToken: 获取绑定令牌
 * - checkSn: 检查设备 SN 合法性 -> ApiClient.getDeviceApi().checkSn()
 * - checkBind: 检查设备绑定状态 -> ApiClient.getDeviceApi().getBindInfo()
 * - bindDevice: 绑定设备
 * - getBindResult: 获取绑定结果
 * - getRTCXLicenseCode: 获取 RTCX 授权码 -> ApiClient.getDeviceApi().getRTCXLicenseCode()
 */
@Factory
public class BindRepositoryImpl : BindRepository {

    override suspend fun checkSn(sn: DeviceIdentity): Result<Any> {
        // The cast throws ClassCastException if sn is not a DeviceSn; the exception is thrown to
        // the caller rather than wrapped in the returned Result.
        val deviceSn = sn as DeviceSn
        return ApiClient.getDeviceApi().checkSn(deviceSn)
    }

    override suspend fun checkBind(sn: DeviceIdentity): Result<Any> {
        val deviceSn = sn as DeviceSn
        return ApiClient.getDeviceApi().getBindInfo(deviceSn)
    }

    //从服务器获取绑定令牌
    override suspend fun getBindToken(): Result<Any> {
        return ApiClient.getDeviceApi().getBindToken()
    }

    override suspend fun bindDevice(deviceBindRequest: BindRequest): Result<OtaParams> {
        // Callers must pass a DeviceBindRequest; any other BindRequest fails here before any
        // request is sent.
        val request = deviceBindRequest as DeviceBindRequest
        return ApiClient.getDeviceApi().bindDevice(request)
    }

    override suspend fun getBindResult(bindToken: String): Result<Any> {
        return ApiClient.getDeviceApi().getBindResult(bindToken)
    }
    //获取连接RTCX授权码
    override suspend fun getRTCXLicenseCode(
        productSerialNo: String,
        licenseSignature: RTCXLicenseSignature,
        deviceType: String
    ): Result<Any> {
        // The keys are the parameter names sent to the server; note that
        // licenseSignature.productModel is sent under "productMode". The map accepts nulls, so
        // null signature fields are passed along.
        val params = mutableMapOf<String, Any?>(
            "productSerialNo" to productSerialNo,
            "productMode" to licenseSignature.productModel,
            "sn" to licenseSignature.sn,
            "deviceType" to deviceType,
            "mac" to licenseSignature.mac,
            "version" to licenseSignature.version,
            "nonce" to licenseSignature.nonce,
            "sign" to licenseSignature.sign
        )
        return ApiClient.getDeviceApi().getRTCXLicenseCode(params)
    }
}
