/*
 * Bridges the BLE session repository's scan callbacks into a flow, keeps only advertisements whose
 * product id matches one of three handled charger branches, and builds a BleScanDevice from each.
 * startScanFlow feeds scan, which passes every advertisement through parseDevice and hands hits to
 * a callback. Both scanByFilter and startScan clear the list and then append hits to devices, so
 * observers see the growing result. scanJob is shared by both entry points, so stopScan cancels
 * whichever one stored its job last. isRefreshing follows the repository's scan start and finish.
 */
package com.dratanex.care.repo.device

import com.jmesh.blebase.bluetooth.broadcast.BroadcastFlags
import com.jmesh.blebase.bluetooth.broadcast.UgBroadcastData
import com.jmesh.blebase.bluetooth.broadcast.UgBroadcastData.DeviceStatus
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.BleDevDiscovered
import com.dratanex.care.domain.repo.BleSessionRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.domain.repo.ScanListener
import com.dratanex.common.ext.launchCoroutine
import logging.AppLogger
import app.device.product.PowerBankModel
import scanner.BleDeviceScanner
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import org.koin.core.annotation.Factory

@Factory
class BleDeviceScannerImpl(
    private val productRepository: ProductRepository,
    private val bleRepository: BleSessionRepository,
) : BleDeviceScanner {

    companion object {
        private const val TAG = "BleDeviceScannerImpl"
    }

    /**
     * scanByFilter coroutines run in this scope on the main dispatcher; dispose cancels it.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    private var scanJob: Job? = null
    /**
     * Only startScan checks this gate; scanByFilter does not.
     */
    private val scanGate = AtomicBoolean(false)

    /**
     * null means no scan has started yet; an empty list means a scan started but nothing has
     * matched so far.
     */
    private val devices = MutableStateFlow<List<BleScanDevice>?>(null)
    private val isRefreshing = MutableStateFlow(false)
    override val devicesFlow: StateFlow<List<BleScanDevice>?> = devices.asStateFlow()
    override val isRefreshingFlow: StateFlow<Boolean> = isRefreshing.asStateFlow()


    /**
     * 扫描并把解析出的设备交给 [onScan]
     */
    private suspend fun scan(timeout: Duration, onScan: suspend (BleScanDevice) -> Unit) {
        AppLogger.d("BleDeviceScannerImpl", "scan to start")
        startScanFlow(timeout = timeout).collect { discovered ->
            parseDevice(discovered)?.let { onScan(it) }
        }
    }

    /**
     * 从 BLE 广播包解析出有意义的设备。
     * - 无 scanRecord → 返回 null
     * - 解析失败 → 返回 null
     * - 正常 → 返回 BleScanDevice
     */
    private suspend fun parseDevice(discovered: BleDevDiscovered): BleScanDevice? {
        // Nameless advertisements are dropped before any repository lookup.
        val name = discovered.deviceName.takeIf { it.isNotEmpty() } ?: return null
        val deviceIcons =
            productRepository.getLocalDeviceIcons()
        val imgUrl = deviceIcons[name]

        productRepository.findProductByName(name)
        // 解析广播数据
        val ugData: UgBroadcastData? = discovered.scanRecord?.let { record ->
            UgBroadcastParser.parse(record)
        }
        // 解析失败或数据不符合规则时返回 null
        val bytes = ugData?.userData
        // Formats the product id as at least six lowercase hex digits with zero padding, e.g. 255
        // becomes "0000ff"; no broadcast data means no device.
        val productIdHex = ugData?.let { String.format("%06x", it.productId) } ?: return null
        AppLogger.d("BleDeviceScannerImpl", "parserDevice device name:" + name + " productIdHex:" + productIdHex)
        // A serial number with no known product also yields null, even for a valid advertisement.
        val product = productRepository.findProductBySerialNo(productIdHex)

        product ?: run {
            AppLogger.d("BleDeviceScannerImpl", "parserDevice product is null")
            return null
        }
        AppLogger.d("BleDeviceScannerImpl", "parserDevice product is not null")
        // The branches compare against the uppercased form, so "0000ff" is matched as "0000FF";
        // any product id not listed below yields null even when a product was found.
        return when (productIdHex.uppercase()) {
            // Both models share one user-data layout; userData is asserted non-null with !!.
            PowerBankModel.PowerBankType.PowerBankType196614.productId,
            PowerBankModel.PowerBankType.PowerBankType196623.productId -> {
                // ---------- 新版充电宝绑定解析 ----------
                val (mac, inBindMode, bindId) = UgBroadcastParser.parseNewChargeUserData(bytes!!)
                AppLogger.d("BleDeviceScannerImpl",
                    "parserDevice device name:" + name + " mac:" + mac + " inBindMode:" + inBindMode + " bindId:" + bindId + " " )
                BleScanDevice.Default(
                    name = name,
                    bleMac = mac,
                    productInfo = product,
                    localIcon = product.image,
                    inBindMode = inBindMode,
                    bindId = bindId
                )
            }

            // inBindMode is set to true no matter what pairingWindowOpen holds; bindId comes from
            // the CRC field.
            PowerBankModel.DesktopChargerFastB.productId -> {
                // X776 user 广播：mac(6) + pairingWindowOpen(1) + userIdCrc32(3)
                val user = UgBroadcastParser.parseX776UserData(bytes!!)
                AppLogger.d(
                    "BleDeviceScannerImpl",
                    "parserDevice(X776) name:" + name + " mac:" + user.mac +
                            " pairingWindowOpen:" + user.pairingWindowOpen +
                            " userIdCrc32:" + user.userIdCrc32
                )
                BleScanDevice.Default(
                    name = name,
                    bleMac = user.mac,
                    productInfo = product,
                    localIcon = product.image,
                    inBindMode = true,
                    bindId = user.userIdCrc32,
                )
            }

            // Manual layout: bytes 0 to 5 are the MAC, written as colon-separated uppercase hex;
            // with fewer than 6 bytes the MAC is an empty string.
            PowerBankModel.DesktopChargerCapped.productId -> {
                // ---------- 解析广播数据 ----------
                val parseMac = if (bytes!!.size >= 6) (0 until 6).joinToString(":") { "%02X".format(bytes[it]) } else ""
                // Byte 6 is not read; the status flags live in byte 7, so shorter data falls back
                // to all-false flags.
                val flags = if (bytes.size >= 8) {
                    // Bit 0 is binding, bit 1 is plugged, bits 2 and 3 are the BT status, and bit
                    // 4 is user data. E.g. 0x15 gives binding true, plugged false, (0x15 shr 2)
                    // and 3 = 1 (connected), and hasUserData true.
                    val statusByte = bytes[7].toInt() and 0xFF
                    val isBinding   = statusByte and 0x01 != 0
                    val isPlugged   = statusByte and 0x02 != 0
                    val btStatus    = (statusByte shr 2) and 0x03
                    val hasUserData = statusByte and 0x10 != 0
                    val deviceStatus = when (btStatus) {
                        0    -> DeviceStatus.CLASSIC_BT_DISCONNECTED
                        1    -> DeviceStatus.CLASSIC_BT_CONNECTED
                        else -> DeviceStatus.RESERVED
                    }
                    BroadcastFlags(
                        mac             = parseMac,
                        isBinding       = isBinding,
                        isPlugged       = isPlugged,
                        deviceStatus    = deviceStatus,
                        hasUserData     = hasUserData,
                    )
                } else {
                    // 数据不足，flags 默认为空
                    BroadcastFlags(
                        mac             = parseMac,
                        isBinding       = false,
                        isPlugged       = false,
                        deviceStatus    = DeviceStatus.RESERVED,
                        hasUserData     = false,
                    )
                }
                // Only the MAC from flags reaches the device; inBindMode and bindId are not set
                // here.
                BleScanDevice.Default(
                    name = name,
                    bleMac = flags.mac,
                    productInfo = product,
                    localIcon = product.image,
                )
            }
            else -> {
                null
            }
        }
    }

    override fun dispose() {
        scope.cancel()
    }

    /**
     * Cancels any earlier scan and resets the list, then runs a fresh scan in the internal scope;
     * only devices the filter accepts are appended.
     */
    override fun scanByFilter(timeout: Duration, filter: (BleScanDevice) -> Boolean) {
        // 扫描列表过滤函数
        stopScan()
        devices.value = emptyList()
        scanJob = scope.launchCoroutine {
            scan(
                timeout,
                onScan = { device ->
                    if (filter(device)) {
                        // A new list is built on every append so the StateFlow emits it; repeated
                        // advertisements from one device are appended again.
                        devices.value = (devices.value ?: emptyList()) + device
                    }
                }
            )
        }
    }

    /**
     * 互斥保护：同一时刻仅允许一个扫描在进行，重复调用会直接返回。
     */
    override suspend fun startScan(timeout: Duration) {
        // compareAndSet lets exactly one concurrent caller through; the others return at once
        // without scanning.
        if (!scanGate.compareAndSet(false, true)) {
            AppLogger.d(TAG, "startScan: 已有扫描在进行，忽略本次调用")
            return
        }
        // Stores the caller's own job so that stopScan cancels the caller's coroutine.
        val myJob = currentCoroutineContext()[Job]
        scanJob = myJob
        // finally also runs on cancellation; the identity check keeps it from clearing a job that
        // scanByFilter stored in the meantime.
        try {
            devices.value = emptyList()
            scan(timeout) { device ->
                devices.value = (devices.value ?: emptyList()) + device
            }
        } finally {
            // 仅清理"自己"的引用
            if (scanJob === myJob) scanJob = null
            // Released in finally so the next startScan can run after a cancel or an exception.
            scanGate.set(false)
        }
    }

    override fun stopScan() {
        // Cancelling the collector closes the callbackFlow, which runs awaitClose and stops the
        // repository scan.
        scanJob?.cancel()
        scanJob = null
    }

    /**
     * The flow ends only when onScanFinished closes it or when its collector is cancelled.
     */
    private fun startScanFlow(timeout: Duration): Flow<BleDevDiscovered> = callbackFlow {
        val listener = object : ScanListener {
            override fun onScanStarted(isRestart: Boolean) {
                isRefreshing.value = true
            }

            override fun onScanning(discovered: BleDevDiscovered) {
                // trySend does not suspend; if the buffer is full, the result is a failure and
                // that advertisement is lost.
                val result = trySend(discovered)
                AppLogger.d("BleDeviceScannerImpl", "startScanFlow send result: " + result)
            }

            override fun onScanFinished() {
                isRefreshing.value = false
                // Closing ends the collect in scan, so startScan returns and scanByFilter's
                // coroutine completes.
                close()   // ← 关键，触发 awaitClose
            }
        }
        bleRepository.startScan(timeout = timeout, listener = listener)

        // Runs on both normal close and cancellation; a failure while stopping is logged rather
        // than thrown, and the refreshing flag is always reset afterwards.
        awaitClose {
            runCatching {
                bleRepository.stopScan(listener)
            }.onFailure { e ->
                AppLogger.e("BleDeviceScannerImpl", "bleRepository.stopScan error: " + e.message)
            }

            isRefreshing.value = false

        }
    }
}
