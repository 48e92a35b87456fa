package devicebind

import com.dratanex.care.domain.model.RTCXLicenseSignature
import compose.ota.BindRequest
import compose.ota.DeviceIdentity
import compose.ota.OtaParams

/** The cloud side of binding a device (implemented by BindRepositoryImpl over the device API). */
interface BindRepository {
    suspend fun checkSn(sn: DeviceIdentity): Result<Any>
    suspend fun checkBind(sn: DeviceIdentity): Result<Any>
    suspend fun getBindToken(): Result<Any>
    suspend fun bindDevice(deviceBindRequest: BindRequest): Result<OtaParams>
    suspend fun getBindResult(bindToken: String): Result<Any>
    suspend fun getRTCXLicenseCode(productSerialNo: String, licenseSignature: RTCXLicenseSignature, deviceType: String): Result<Any>
}
