package com.dratanex.care.domain.repo;

import kotlinx.coroutines.flow.s1_2;

public interface UsbRepository extends DisposableRepository {

    void disconnectUsb();

    /**
     * Returns Unit, so the outcome of the permission request is not in its return value.
     */
    kotlin.Unit requestUsbPermission();

    s1_2<NewUsbDeviceInfo> getUsbDeviceFlow();
}
