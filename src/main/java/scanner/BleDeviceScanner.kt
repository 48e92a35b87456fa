package scanner

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import kotlin.time.Duration
import kotlinx.coroutines.flow.StateFlow

/** Scans for the app's devices over BLE and lists the ones it recognises (BleDeviceScannerImpl). */
interface BleDeviceScanner {
    /** null before any scan; an empty list while a scan has found nothing yet. */
    val devicesFlow: StateFlow<List<BleScanDevice>?>
    val isRefreshingFlow: StateFlow<Boolean>
    fun scanByFilter(timeout: Duration, filter: (BleScanDevice) -> Boolean)
    suspend fun startScan(timeout: Duration)
    fun stopScan()
    fun dispose()
}
