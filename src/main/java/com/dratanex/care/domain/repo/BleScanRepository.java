package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.device.setup.model.BleScanDevice;

import java.util.List;

import kotlinx.coroutines.flow.s1_2;

/**
 * 蓝牙设备扫描
 */
public interface BleScanRepository extends DisposableRepository {

    Object startScan(long timeoutMillis);

    default void stopScan() {
    }

    default s1_2<List<BleScanDevice>> getDevicesFlow() {
        // Each call returns a new flow holding null. Callers must handle a null list, and two
        // calls give unrelated flows.
        return kotlinx.coroutines.flow.f_2.a(null);
    }

    default s1_2<Boolean> isRefreshingFlow() {
        // The default is a new flow fixed at false on every call.
        return kotlinx.coroutines.flow.f_2.a(false);
    }
}
