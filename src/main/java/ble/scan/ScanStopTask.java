/*
 * Runnable that stops the shared controller's scan; it does nothing when the scan is already idle,
 * because stopScan checks state first.
 */
package ble.scan;

public final class ScanStopTask implements Runnable {
    public final void run() {
        BleScanController.ControllerHolder.instance.stopScan();
    }
}
