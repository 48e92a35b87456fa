package ble.callback;

import ble.device.BleDevice;

import java.util.List;

/** What a BLE scan reports: its start, each device it sees, and the devices found when it ends. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
