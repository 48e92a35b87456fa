/*
 * Receives raw LE scan results from the platform adapter, moves them onto a background handler
 * thread, and keeps a list of found devices with one entry per address. onLeScan drops results
 * while scanning is false. Otherwise it wraps each result in a BleDevice stamped with the current
 * time and sends it to scanHandler. ScanHandler then calls addOrUpdateDevice, which posts
 * onDeviceUpdated to the main thread for a new address or a changed scan record. scanHandler must
 * be set before scanning becomes true, because onLeScan dereferences it.
 */
package ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import ble.callback.BleScanCallback;
import ble.device.BleDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(18)
public abstract class BleScanner implements BluetoothAdapter.LeScanCallback {
    /**
     * Devices found in this scan; ScanRefreshTask hands this same list object to onDevicesFound.
     */
    public final ArrayList devices = new ArrayList();
    public BleScanCallback listener;
    public long lastScanTime;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean scanning;
    public ScanHandler scanHandler;
    public HandlerThread scanThread;

    public abstract void onDeviceUpdated(BleDevice bleDevice);

    public abstract void onDevicesFound(ArrayList arrayList);

    public abstract void onScanStarted();

    public abstract void onScanning(boolean isScanning);

    /**
     * Matches by address. Example: a repeat result from a known address with a byte-identical
     * scanRecord changes nothing and posts no event. A changed record is copied into the stored
     * entry, which keeps its original rssi and time, and the posted event carries the new
     * BleDevice rather than the stored one. An unseen address is appended.
     */
    public final void addOrUpdateDevice(final BleDevice device) {
        final AtomicBoolean deviceExists = new AtomicBoolean(false);
        Iterator it = this.devices.iterator();
        while (it.hasNext()) {
            final BleDevice bleDevice = (BleDevice) it.next();
            if (bleDevice.address.equals(device.address)) {
                deviceExists.set(true);
                if (!Arrays.equals(bleDevice.scanRecord, device.scanRecord)) {
                    bleDevice.scanRecord = device.scanRecord;
                    this.mainHandler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            BleScanner.this.onDeviceUpdated(device);
                        }
                    });
                }
            }
        }
        if (!deviceExists.get()) {
            this.devices.add(device);
            this.mainHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    BleScanner.this.onDeviceUpdated(device);
                }
            });
        }
    }

    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null || !this.scanning) {
            return;
        }
        ScanHandler scanHandler = this.scanHandler;
        Message message = scanHandler.obtainMessage();
        // what 0 is the only message kind that ScanHandler acts on.
        message.what = 0;
        message.obj = new BleDevice(device, rssi, scanRecord, System.currentTimeMillis());
        scanHandler.sendMessage(message);
    }

    public static final class ScanHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep the scanner alive; messages that
         * arrive after it is collected are dropped.
         */
        public final WeakReference<BleScanner> scannerRef;

        public ScanHandler(Looper looper, BleScanner scanner) {
            super(looper);
            this.scannerRef = new WeakReference<>(scanner);
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            BleScanner scanner = this.scannerRef.get();
            if (scanner == null || message.what != 0) {
                return;
            }
            BleDevice device = (BleDevice) message.obj;
            if (device == null) {
                return;
            }
            // onScanStarted is posted for every accepted result, not just the first one.
            scanner.mainHandler.post(scanner::onScanStarted);
            if (TextUtils.isEmpty(null)) {
                try {
                    scanner.addOrUpdateDevice(device);
                } catch (Exception e) {
                    // failures while updating the device list are ignored
                }
                return;
            }
            if (!TextUtils.isEmpty(null)) {
                throw null;
            }
            scanner.addOrUpdateDevice(device);
        }
    }
}
