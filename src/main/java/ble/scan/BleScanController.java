/*
 * Owns one BleScanner and turns its events into calls on that scanner's BleScanCallback listener,
 * while tracking the scan state. Device updates go to onScanning, the device list goes to
 * onScanFinished, and the scanning flag goes to onScanStarted; each is dropped while no listener
 * is set. stopScan is the teardown path and runs only when state is not idle. It stops the adapter
 * scan, quits the scan thread, clears pending handler work and then posts the full device list to
 * the main thread. ControllerHolder keeps the shared instance.
 */
package ble.scan;

import android.annotation.TargetApi;
import android.util.Log;

import ble.device.BleDevice;
import ble.manager.BleManager;

import com.jmesh.blebase.state.BleScanState;

import java.util.ArrayList;

@TargetApi(18)
public final class BleScanController {
    public static final int INITIAL_FLAG = 0;
    public final BleScanner callback = new BleScanner() {
        @Override // ble.scan.BleScanner
        public void onDeviceUpdated(BleDevice device) {
            if (BleScanController.this.callback.listener != null) {
                BleScanController.this.callback.listener.onScanning(device);
            }
        }

        @Override // ble.scan.BleScanner
        public void onDevicesFound(ArrayList devices) {
            if (BleScanController.this.callback.listener != null) {
                BleScanController.this.callback.listener.onScanFinished(devices);
            }
        }

        @Override // ble.scan.BleScanner
        public void onScanning(boolean isScanning) {
            if (BleScanController.this.callback.listener != null) {
                BleScanController.this.callback.listener.onScanStarted(isScanning);
            }
        }

        @Override // ble.scan.BleScanner
        public void onScanStarted() {
        }
    };
    public BleScanState state = BleScanState.STATE_IDLE;

    public final synchronized void stopScan() {
        if (this.state != BleScanState.STATE_IDLE) {
            Log.e("f", "stop_scan");
            BleManager.Holder.INSTANCE.getInstance().getAdapter().stopLeScan(this.callback);
            this.state = BleScanState.STATE_IDLE;
            this.callback.scanning = false;
            this.callback.scanThread.quit();
            // Pending work is cleared before the refresh is posted, so the final list delivery is
            // not removed along with it.
            this.callback.mainHandler.removeCallbacksAndMessages(null);
            this.callback.scanHandler.removeCallbacksAndMessages(null);
            this.callback.mainHandler.post(new ScanRefreshTask(this.callback));
        }
    }

    public static final class ControllerHolder {
        public static final BleScanController instance = new BleScanController();
    }
}
