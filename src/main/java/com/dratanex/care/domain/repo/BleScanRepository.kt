/*
 * Timed BLE scan contract; found devices and refresh state come through flows.
 */
package com.dratanex.care.domain.repo

import com.dratanex.care.domain.device.setup.model.BleScanDevice
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 蓝牙设备扫描
 */
interface BleScanRepository : DisposableRepository {

    fun startScan(timeoutMillis: Long): Any?

    fun stopScan() {
    }

    /**
     * Default makes a new null-holding flow per call, so nothing is ever reported.
     */
    fun getDevicesFlow(): StateFlow<List<BleScanDevice>?> = MutableStateFlow(null)

    fun isRefreshingFlow(): StateFlow<Boolean> = MutableStateFlow(false)
}
