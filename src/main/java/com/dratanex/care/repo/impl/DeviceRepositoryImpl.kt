/*
 * Keeps the signed-in user's device list for one repository session, with a local database as the
 * store and the cloud list as the source of truth whenever it is fetched. A cloud fetch fills
 * cachedCloudDevices and remoteDeviceList, and alignLocalData then rewrites the local rows to
 * match. Every local write ends in invalidateCache, which re-reads the database and rebuilds three
 * in-memory lookup maps, keyed by SN, by identity key and by BLE MAC. Lookups try these maps first
 * and query the database on a miss. enrichAndUpdateDevices rebuilds from the cloud list stored by
 * the last fetchRemoteDevices call, so it depends on that call having run first.
 */
package com.dratanex.care.repo.impl

import app.catalog.DeviceMapper
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo
import com.dratanex.care.domain.enum_.CloudDevice
import com.dratanex.care.domain.enum_.DeviceExtData
import com.dratanex.care.domain.model.extra.impl.DeviceExtra
import com.dratanex.care.domain.repo.BaseRefreshingRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.RemoteDevicesResult
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.network.dto.UnbindDeviceBody
import app.device.cloud.CloudDeviceDao
import app.device.cloud.CloudDeviceService
import errors.errorCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.AppLogger
import device.mapper.DeviceInfoMapper
import deviceinfo.DeviceInfo2
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import app.device.product.PowerBankModel
import device.info.DeviceInfo2 as RtcxDeviceInfo2
import app.auth.AuthManager as SessionManager

/**
 * Koin creates one instance per RepoSessionScope, so the cached cloud list and lookup maps last as
 * long as that scope does.
 */
@Scope(RepoSessionScope::class)
@Scoped
class DeviceRepositoryImpl(
    private val remoteDataSource: CloudDeviceService,
    internal val localDataSource: CloudDeviceDao,
    private val sessionManager: SessionManager,
) : BaseRefreshingRepository(),
    DeviceRepository {
    /**
     * Holds the latest cloud list converted to local models. It starts empty, and cacheSyncJob
     * drops that first value so only real updates trigger a rebuild.
     */
    private val remoteDeviceList = MutableStateFlow<List<DeviceInfo2>>(emptyList())

    // 上一次从云端拉取的设备列表，保留 extData（含 iotId），
    // 供 enrichAndUpdateDevices() 重新合并使用
    private var cachedCloudDevices: List<CloudDevice> = emptyList()

    // 延迟创建：首次访问时基于本地数据库构建 StateFlow
    override val deviceListFlow: StateFlow<List<DeviceInfo2>> by lazy {
        // The user id and the model-name filter are read once, when the flow is first touched, and
        // a null user id becomes the empty string. With SharingStarted.Eagerly the flow keeps
        // collecting in scope and reports an empty list until the database first emits.
        localDataSource
            .getDeviceListFlow(
                sessionManager.userId ?: "",
                PowerBankModel.allModels.value
                    .map { it.getDisplayName() },
            ).stateIn(scope, SharingStarted.Eagerly, emptyList())
    }

    // ===== 内存缓存：按 SN、身份键（sn + productSerialNo）、MAC 索引本地设备 =====
    private val snMapFlow = MutableStateFlow<Map<String, DeviceInfo2>>(emptyMap())
    /**
     * Keys are normalized: the SN is trimmed and the productSerialNo is trimmed and uppercased.
     * Any lookup must normalize the same way, as findDeviceByIdentity does.
     */
    private val identityMapFlow =
        MutableStateFlow<Map<DeviceIdentityKey, DeviceInfo2>>(emptyMap())
    /**
     * Devices whose bleMac is null are left out. When two devices share a MAC, toMap keeps the
     * later one in the list.
     */
    private val macMapFlow = MutableStateFlow<Map<String, DeviceInfo2>>(emptyMap())

    // 缓存同步协程：首次访问时启动，远程设备列表更新后重建本地缓存
    private val cacheSyncJob by lazy {
        // Reading this lazy property is enough to launch the collector. After that, each new
        // remoteDeviceList value re-reads the database and rebuilds the maps. alignLocalData ends
        // with its own rebuild after writing, so the maps end up matching the written rows
        // whenever this collector happens to run.
        scope.launchCoroutine {
            remoteDeviceList
                .drop(1)
                .collect { rebuildMutex.withLock { rebuildCacheMaps(localGetDeviceList()) } }
        }
    }

    // 以远程设备列表为准：删除本地多余的设备，写入远程设备，然后重建缓存
    private suspend fun alignLocalData(
        remoteData: List<DeviceInfo2> = remoteDeviceList.value,
        useLocalExtra: Boolean = false,
    ) {
        // The delete step runs even when the remote list is empty, while the insert step below is
        // skipped in that case.
        val sns = remoteData.map { it.deviceId }
        val userSn = sessionManager.userId
        val nSn = localDataSource.deleteExcludedBySn(sns, userSn)
        AppLogger.d(TAG, "deleteNotIncludedBySn: $nSn")
        if (remoteData.isNotEmpty()) {
            // fetchRemoteDevices passes useLocalExtra = true, while enrichAndUpdateDevices leaves
            // the default of false.
            localDataSource.insertOrUpdateBySN(remoteData, useLocalExtra)
            AppLogger.d(TAG, "insertOrUpdateBySN: $this")
        }
        invalidateCache()
    }

    companion object {
        private const val TAG = "DeviceRepositoryImpl"

        private const val LEGACY_DEFAULT_USB_SERIAL_NUMBER = "0000000000000000"
    }

    /**
     * 设备身份键：sn + productSerialNo
     */
    data class DeviceIdentityKey(
        val sn: String,
        val productSerialNo: String,
    )

    // 绑定新设备后，清理同一 productSerialNo 下使用旧默认 SN 的 USB 设备记录
    private suspend fun cleanupStaleDefaultUsbDevice(
        sn: String,
        productSerialNo: String,
    ) {
        /**
         * Does nothing when the new SN is the legacy default itself, so binding under that SN
         * never deletes its own record.
         */
        if (sn == LEGACY_DEFAULT_USB_SERIAL_NUMBER) return

        val userId = sessionManager.userId
        /**
         * Returns early when the current user has no record with the legacy SN and this
         * productSerialNo.
         */
        val staleDevice =
            localDataSource.findDeviceByIdentity(
                sn = LEGACY_DEFAULT_USB_SERIAL_NUMBER,
                productSerialNo = productSerialNo,
                userSn = userId ?: "",
                allowDeviceModels = PowerBankModel.allModels.value.map { it.getDisplayName() },
            ) ?: return

        /**
         * Only USB power models are removed. A record of any other model under the legacy SN and
         * the same productSerialNo is kept.
         */
        if (!staleDevice.deviceModel.isUsbPowerDevice()) return

        /**
         * A failed delete is only logged. bindLocalDevice still returns the result of its insert.
         */
        localDataSource
            .deleteByIdentity(
                sn = LEGACY_DEFAULT_USB_SERIAL_NUMBER,
                productSerialNo = productSerialNo,
            ).onSuccess {
                AppLogger.i(
                    TAG,
                    "cleanupStaleDefaultUsbDevice: removed stale default USB record, " +
                        "productSerialNo=$productSerialNo, newSn=$sn",
                )
            }.onFailure {
                AppLogger.e(TAG, "cleanupStaleDefaultUsbDevice failed: ${it.message}")
            }
    }

    /**
     * 使所有本地设备列表缓存失效并重建。
     *
     * 在会修改本地数据源的写入操作之后调用。
     * 访问 cacheSyncJob 以确保同步 job 已启动，然后读取本地数据重建缓存。
     */
    private suspend fun invalidateCache() {
        // Reading the lazy property starts the collector on first use.
        cacheSyncJob // 确保后台同步 job 已启动
        // The read and the rebuild happen while rebuildMutex is held, so a rebuild that read older
        // rows cannot overwrite the maps after a newer rebuild has run.
        rebuildMutex.withLock { rebuildCacheMaps(localGetDeviceList()) }
    }

    /**
     * 判断设备是否为 USB 充电类设备。
     */
    private fun PowerBankModel.isUsbPowerDevice(): Boolean = this in PowerBankModel.PowerBankType.allTypes

    /**
     * 判断设备是否为云端设备（智能充电器，经 RTCX 云绑定）。
     */
    private fun PowerBankModel.isCloudDevice(): Boolean = this is PowerBankModel.SmartChargerModel

    /**
     * Applies onUpdate to the row that matches the current user and the allowed models. The cast
     * throws if the data source passes anything other than a DeviceEntity.
     */
    private suspend fun localUpdateByIdentity(
        sn: String,
        productSerialNo: String,
        onUpdate: (DeviceEntity) -> DeviceEntity,
    ) {
        localDataSource.updateByIdentity(
            sn = sn,
            productSerialNo = productSerialNo,
            userSn = sessionManager.userId ?: "",
            allowDeviceModels = PowerBankModel.allModels.value.map { it.getDisplayName() },
            updateBlock = { device -> onUpdate(device as DeviceEntity) },
        )
    }

    /**
     * One-shot read that uses the same user and model filter as deviceListFlow.
     */
    private suspend fun localGetDeviceList(): List<DeviceInfo2> = localDataSource.getDeviceList(sessionManager.userId ?: "", PowerBankModel.allModels.value.map { it.getDisplayName() })

    /**
     * 根据设备列表重建三套内存缓存 map（SN / 身份键 / MAC）
     */
    private suspend fun rebuildCacheMaps(devices: List<DeviceInfo2>) {
        // 在互斥锁内写入三个 MutableStateFlow，避免并发重建导致缓存不一致
        cacheMutex.withLock {
            // groupBy with firstOrNull keeps the first device for each deviceId. For example, two
            // rows with SN "A" leave the earlier one in the map.
            snMapFlow.value =
                devices
                    .groupBy { it.deviceId }
                    .mapNotNull { (sn, list) -> list.firstOrNull()?.let { device -> sn to device } }
                    .toMap()

            // associateBy keeps the last device for a repeated key. A device with deviceId "a1 "
            // and productSerialNo "x9" is stored under ("a1", "X9").
            identityMapFlow.value =
                devices.associateBy { device ->
                    DeviceIdentityKey(
                        sn = device.deviceId.trim(),
                        productSerialNo = device.productSerialNo.trim().uppercase(),
                    )
                }

            macMapFlow.value =
                devices
                    .mapNotNull { device -> device.bleMac?.let { mac -> mac to device } }
                    .toMap()
        }
    }

    /**
     * cacheMutex guards only the writes to the maps. Every caller of rebuildCacheMaps already
     * holds rebuildMutex, so the locks are always taken in the order rebuild, then cache.
     */
    private val cacheMutex = Mutex()

    /**
     * Serializes reading the local list together with rebuilding the maps, so a rebuild never
     * writes rows read before a later rebuild.
     */
    private val rebuildMutex = Mutex()

    /**
     * Non-tourist logins first fetch the cloud list, which also aligns local data. Both kinds of
     * login then rebuild the maps from local rows, and the rebuild runs even if the fetch fails.
     */
    override fun onLogin(isTourist: Boolean) {
        scope.launchCoroutine {
            if (!isTourist) {
                fetchRemoteDevices(waitRtcx = false)
            }
            invalidateCache()
        }
    }

    /**
     * Keeps only whether the fetch succeeded or failed and drops the RemoteDevicesResult payload.
     */
    override suspend fun performRefresh(): Result<Unit> =
        fetchRemoteDevices(waitRtcx = false).fold(
            onSuccess = { Result.success(Unit) },
            onFailure = { Result.failure(it) },
        )

    /**
     * 获取本地设备列表（挂起一次性读取）
     */
    override suspend fun getDeviceList(): List<DeviceInfo2> = localGetDeviceList()

    /**
     * 从云端拉取设备列表
     *
     * 1. 调用 fetchDeviceList() 获取云端设备列表并保存到 cachedCloudDevices
     * 2. 提取 RTCX 设备信息，作为返回结果
     * 3. waitRtcx 为 false 时，立即通过 [DeviceMapper] 转换为本地模型，更新 remoteDeviceList 并同步本地数据库
     */
    override suspend fun fetchRemoteDevices(waitRtcx: Boolean): Result<RemoteDevicesResult> {
        AppLogger.d("DeviceRepositoryImpl", "fetchRemoteDevices")

        // When no user is logged in, returns an empty success and leaves the caches and the
        // database untouched.
        if (!sessionManager.isUserLogin) {
            return Result.success(RemoteDevicesResult(emptyList()))
        }

        return remoteDataSource
            .fetchDeviceList()
            .fold(
                onSuccess = {
                    cachedCloudDevices = it
                    // 从 CloudDevice.extData 中提取 RTCX 扩展数据
                    val rtcxIotDevices: List<DeviceExtData.BaseDeviceExtData> =
                        it.mapNotNull { cd ->
                            (cd.extData as? DeviceExtData.BaseDeviceExtData)
                        }
                    AppLogger.d("DeviceRepositoryImpl", "acmeRTCXIotDevices: $it")
                    // productKey / deviceName 为空时，从 iotId 截取（前 20 位 / 其余部分）
                    val rtcxIotDevicesEnriched =
                        rtcxIotDevices.map {
                            // When productKey or deviceName is blank, it is cut from iotId at
                            // index 20. A 26-character iotId gives the first 20 characters as
                            // productKey and the last 6 as deviceName. An iotId of 20 characters
                            // or fewer gives empty strings.
                            DeviceInfo(
                                it.iotId.orEmpty(),
                                it.productKey.orEmpty().ifBlank {
                                    it.iotId.orEmpty()
                                        .takeIf { it.length > 20 }
                                        ?.substring(0, 20)
                                        .orEmpty()
                                },
                                it.deviceName.ifBlank {
                                    it.iotId.orEmpty()
                                        .takeIf { it.length > 20 }
                                        ?.substring(20)
                                        .orEmpty()
                                },
                            )
                        }
                    AppLogger.d(
                        "DeviceRepositoryImpl",
                        "fetchRemoteDevices: rtcx detail request devices=" +
                            rtcxIotDevicesEnriched.map {
                                "iotId=${it.iotId}, " +
                                    "productKey=${it.productKey}, " +
                                    "deviceName=${it.deviceName}"
                            },
                    )
                    // 不等待 RTCX 数据时，直接用云端列表更新并同步本地数据
                    if (!waitRtcx) {
                        // A cloud device for which loadSupportDeviceFromCloudDevice returns null
                        // is dropped. No RTCX detail is attached at this stage.
                        remoteDeviceList.value =
                            it.mapNotNull { device ->
                                DeviceMapper.loadSupportDeviceFromCloudDevice(device, null)
                            }
                        // remoteData defaults to the list just assigned to remoteDeviceList, so
                        // the database is aligned to it.
                        alignLocalData(useLocalExtra = true)
                    }
                    val rtcxDevices =
                        rtcxIotDevicesEnriched
                            .map { DeviceInfoMapper.toDeviceItem(it) }
                    Result.success(RemoteDevicesResult(rtcxDevices))
                },
                onFailure = {
                    AppLogger.d("DeviceRepositoryImpl", "acmeDeviceRepository onFailure: $it")
                    Result.failure(it)
                },
            )
    }

    /**
     * 使用 RTCX 设备详情（key = iotId）重新合并 cachedCloudDevices，
     * 更新 remoteDeviceList 并同步本地数据库
     */
    override suspend fun enrichAndUpdateDevices(rtcxDeviceMap: Map<String, RtcxDeviceInfo2>) {
        AppLogger.d(
            "DeviceRepositoryImpl",
            "enrichAndUpdateDevices: rtcxDeviceMap size=${rtcxDeviceMap.size}",
        )
        // Keeps only cloud devices whose productSerialNo resolves to SmartChargerModel. Detail is
        // attached only when extData is DeviceExtData.ZC with a non-empty iotId found in
        // rtcxDeviceMap; otherwise null is passed.
        val deviceList =
            cachedCloudDevices.mapNotNull { cloudDevice ->
                if (PowerBankModel.PowerBankModelLookup.findByName(cloudDevice.productSerialNo) is PowerBankModel.SmartChargerModel) {
                    val deviceInfo =
                        (cloudDevice.extData as? DeviceExtData.ZC)
                            ?.takeIf { it.iotId.isNotEmpty() }
                            ?.let { rtcxDeviceMap[it.iotId] }
                            ?.let(DeviceInfoMapper::toDeviceInfo)
                    DeviceMapper.loadSupportDeviceFromCloudDevice(cloudDevice, deviceInfo)
                } else {
                    null
                }
            }
        // 更新远程设备列表并同步本地数据库
        remoteDeviceList.value = deviceList
        // Aligns local data to the new list with useLocalExtra left false.
        alignLocalData()
    }

    override suspend fun findDeviceBySN(sn: String): DeviceInfo2? {
        // Makes sure the sync job has started. On a map miss, the database is queried with the SN
        // exactly as given.
        cacheSyncJob
        return snMapFlow.value[sn]
            ?: localDataSource.findDeviceBySN(sn, sessionManager.userId ?: "", PowerBankModel.allModels.value.map { it.getDisplayName() })
    }

    override suspend fun findDeviceByIdentity(
        sn: String,
        productSerialNo: String,
    ): DeviceInfo2? {
        cacheSyncJob
        // Normalizes the same way as the identity map keys, and passes the normalized values to
        // the database fallback too.
        val snKey = sn.trim()
        val productSerialNoKey = productSerialNo.trim().uppercase()
        return identityMapFlow.value[DeviceIdentityKey(snKey, productSerialNoKey)]
            ?: localDataSource.findDeviceByIdentity(snKey, productSerialNoKey, sessionManager.userId ?: "", PowerBankModel.allModels.value.map { it.getDisplayName() })
    }

    override suspend fun findDeviceByMac(mac: String): DeviceInfo2? {
        cacheSyncJob
        // The MAC must match exactly, because the lookup does no normalization.
        return macMapFlow.value[mac]
            ?: localDataSource.findByBLEMac(mac, sessionManager.userId ?: "", PowerBankModel.allModels.value.map { it.getDisplayName() })
    }

    // ---- 本地写入方法（委托至本地数据源，完成后刷新内存缓存） ----

    override suspend fun bindLocalBleDevice(device: DeviceInfo2): Result<Unit> {
        AppLogger.i(TAG, "bindLocalBleDevice: deviceType=${device::class.java.simpleName}, sn=${device.deviceId}")
        // USB 充电类设备按身份键写入，其余按 SN 写入
        val result =
            if (device.deviceModel.isUsbPowerDevice()) {
                localDataSource.insertOrUpdateByIdentity(device)
            } else {
                localDataSource.insertOrUpdateBySN(device)
            }
        invalidateCache()
        return result
    }

    override suspend fun bindLocalDevice(
        sn: String,
        deviceName: String,
        productSerialNo: String,
        deviceType: String,
        image: String,
    ): Result<Unit> {
        AppLogger.d("DeviceRepositoryImpl", "bindLocalDevice: sn=$sn, productSerialNo=$productSerialNo, image=$image")
        val result =
            localDataSource
                .insertOrUpdateByIdentity(
                    DeviceEntity(
                        deviceId = sn,
                        deviceName = deviceName,
                        productSerialNo = productSerialNo,
                        deviceType = deviceType,
                        userId = sessionManager.userId ?: "",
                        image = image,
                    ),
                )
        // Stale-record cleanup runs only after a successful insert.
        result.onSuccess { cleanupStaleDefaultUsbDevice(sn = sn, productSerialNo = productSerialNo) }
        invalidateCache()
        return result
    }

    override suspend fun syncDeviceImages(
        // productSerialNo -> image 映射
        imageMap: Map<String, String>,
    ) {
        if (imageMap.isEmpty()) return
        var changed = false
        // Each changed device gets its own update, and the maps are rebuilt once at the end, only
        // if something changed.
        localGetDeviceList().forEach { device ->
            // 按 productSerialNo 匹配；新图片为空或与现有图片相同时跳过
            val newImage = imageMap[device.productSerialNo]
            if (newImage.isNullOrEmpty() || newImage == device.image) return@forEach
            AppLogger.d("DeviceRepositoryImpl", "syncDeviceImages: sn=${device.deviceId}, oldImage=${device.image}, newImage=$newImage")
            localUpdateByIdentity(
                sn = device.deviceId,
                productSerialNo = device.productSerialNo,
            ) { it.copy(image = newImage) }
            changed = true
        }
        if (changed) {
            invalidateCache()
        }
    }

    override suspend fun updateDeviceName(
        device: DeviceInfo2,
        name: String,
    ): Result<Unit> {
        // Saves the name before the local write so it can be restored if the remote update fails.
        val originalDeviceName = device.deviceName
        localUpdateByIdentity(
            sn = device.deviceId,
            productSerialNo = device.productSerialNo,
        ) { it.copy(deviceName = name) }
        invalidateCache()
        // Tourist sessions and non-cloud models are renamed only locally, and the call returns
        // success.
        if (sessionManager.isTouristLogin || !device.deviceModel.isCloudDevice()) return Result.success(Unit)
        // 远程修改失败时恢复本地原名称
        return remoteDataSource.updateDeviceName(device, name).onFailure {
            localUpdateByIdentity(
                sn = device.deviceId,
                productSerialNo = device.productSerialNo,
            ) { entity ->
                entity.copy(deviceName = originalDeviceName)
            }
            invalidateCache()
        }
    }

    override suspend fun updateDeviceExtra(
        device: DeviceInfo2,
        deviceExtra: DeviceExtra,
    ): Result<Unit> {
        // Uses the map-first lookup. A device that is not found yields a failure, and an extra
        // equal to the stored one skips both the write and the rebuild.
        val existedDevice =
            findDeviceByIdentity(device.deviceId, device.productSerialNo)
                ?: return Result.failure(Exception("updateDeviceExtra: device not found, sn=${device.deviceId}"))
        val existedExtra = existedDevice.deviceExtra
        if (existedExtra == deviceExtra) {
            AppLogger.d(TAG, "updateDeviceExtra: extra unchanged, skip write. sn=${device.deviceId}")
            return Result.success(Unit)
        }

        val newExtra = deviceExtra.toJson()
        AppLogger.i(TAG, "updateDeviceExtra: sn=${device.deviceId}, extraType=${deviceExtra::class.java.simpleName}")
        localUpdateByIdentity(
            sn = device.deviceId,
            productSerialNo = device.productSerialNo,
        ) { it.copy(extra = newExtra) }
        invalidateCache()
        return Result.success(Unit)
    }

    override suspend fun resetDeviceFactory(
        isClearLocalData: Boolean,
        productSerialNo: String,
        sn: String,
        devicetype: String,
        subDeviceType: String,
    ): Result<Boolean> {
        val params =
            mapOf(
                "productSerialNo" to productSerialNo,
                "deviceUniqueCode" to sn,
                "deviceType" to devicetype,
                "subDeviceType" to subDeviceType,
            )
        val result = remoteDataSource.resetFactoryCharger(params)
        // A remote failure, or isClearLocalData being false, returns at once without touching
        // local rows or the maps.
        if (result.isFailure || !isClearLocalData) return result
        // 远程恢复出厂成功后，删除本地对应的设备记录
        localDataSource.withTransaction {
            // This lookup can be answered from the in-memory identity map instead of the database.
            val device = findDeviceByIdentity(sn, productSerialNo)
            if (device != null) {
                localDataSource.deleteByIdentity(device.deviceId, device.productSerialNo)
            }
        }
        invalidateCache()
        return result
    }

    override suspend fun unbindDevice(device: DeviceInfo2): Result<Unit> {
        val result: Result<Unit> =
            localDataSource.withTransaction {
                // The local row is deleted first. Tourist sessions and non-cloud models stop after
                // that delete.
                localDataSource.deleteByIdentity(device.deviceId, device.productSerialNo)
                if (sessionManager.isTouristLogin || !device.deviceModel.isCloudDevice()) return@withTransaction
                remoteDataSource
                    .unbindDevice(
                        UnbindDeviceBody(
                            deviceUniqueCode = device.deviceId,
                            productSerialNo = device.productSerialNo,
                            deviceType = device.deviceType ?: throw IllegalArgumentException("暂不支持该类型设备解绑"),
                        ),
                    ).recover {
                        // recover turns only this error code into success. Every other failure is
                        // rethrown and then raised again by getOrThrow.
                        if (it.errorCode() == 200050) {
                            // 服务端返回设备已解绑时视为成功
                            AppLogger.d(TAG, "unbindDevice device:$device")
                            AppLogger.e(TAG, "unbindDevice isHttpAlreadyUnbind")
                            true
                        } else {
                            throw it
                        }
                    }.getOrThrow()
            }
        // The maps are rebuilt after the transaction block whatever the outcome.
        invalidateCache()
        return result
    }
}
