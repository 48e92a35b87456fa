package com.dratanex.care.repo.remote

import app.codec.DeviceModelChecker
import app.device.cloud.CloudDeviceService
import deviceinfo.DeviceInfo2
import com.google.gson.reflect.TypeToken
import com.dratanex.care.domain.enum_.CloudDevice
import com.dratanex.care.domain.enum_.DeviceExtData
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.network.client.ApiClient
import com.dratanex.network.dto.DeviceItemResult
import com.dratanex.network.dto.UnbindDeviceBody
import com.dratanex.network.dto.UpdateDeviceInfoBody
import device.info.DeviceUnbindRequest
import json.types.GsonProvider
import logging.AppLogger
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

@Scoped
@Scope(RepoSessionScope::class)
internal class DeviceRemoteDataSource : CloudDeviceService {

    override suspend fun resetFactoryCharger(params: Map<String, Any>): Result<Boolean> =
        ApiClient.getDeviceApi().resetFactoryCharger(params.toMutableMap<String, Any?>())

    override suspend fun fetchDeviceList(): Result<List<CloudDevice>> {
        val api = ApiClient.getDeviceApi()
        // A failed request passes through unchanged; on success every DTO is mapped, keeping the
        // server's order.
        return api.getDeviceList().map { list ->
            list.map { dto ->
                dto.toCloudDevice()
            }
        }
    }

    override suspend fun unbindDevice(body: DeviceUnbindRequest): Result<Boolean> {
        body.let {
            // Only UnbindDeviceBody can be sent; any other DeviceUnbindRequest yields a failure
            // without calling the API.
            if (it is UnbindDeviceBody) {
                val api = ApiClient.getDeviceApi()
                return api.unbind(it)
            }
            return Result.failure(Exception("body as UnbindDeviceBody fail"))
        }
    }

    /**
     * The trailing map drops the server's response value, so callers see only success or the
     * original failure.
     */
    override suspend fun updateDeviceName(device: DeviceInfo2, newDeviceName: String): Result<Unit> =
        ApiClient.getDeviceApi()
            .updateDeviceInfo(
                UpdateDeviceInfoBody(
                    device.deviceId,
                    device.productSerialNo,
                    newDeviceName
                )
            )
            .map { }
}

private fun DeviceItemResult.toCloudDevice(): CloudDevice {
    // Extended data is only parsed for ZC devices
    val extData: DeviceExtData.ZC? =
        if (DeviceModelChecker.isZcModel(deviceModel)) {
            // A null extra leaves extData null; otherwise the map is serialized back to JSON so
            // Gson can build the typed ZC data.
            extra?.let { parseZcExtData(GsonProvider.gson.toJson(it)) }
        } else {
            null
        }
    AppLogger.d(
        "DeviceMapper",
        "toCloudDevice: sn=$deviceUniqueCode, productSerialNo=$productSerialNo, " +
            "rawExtra=${extra?.let { GsonProvider.gson.toJson(it) }}, parsedExtData=$extData"
    )
    return CloudDevice(
        productSerialNo,
        deviceUniqueCode,
        image,
        status,
        deviceMac,
        deviceName,
        deviceType,
        bindTime,
        extData
    )
}

private fun parseZcExtData(json: String): DeviceExtData.ZC? =
    try {
        GsonProvider.gson.fromJson<DeviceExtData.ZC>(json, object : TypeToken<DeviceExtData.ZC>() {}.type)
    } catch (e: Exception) {
        e.printStackTrace()
        AppLogger.e(
            "JsonExt",
            "safeParseJson error type: ${DeviceExtData.ZC::class.java.simpleName} msg:${e.message}",
            null
        )
        null
    }
