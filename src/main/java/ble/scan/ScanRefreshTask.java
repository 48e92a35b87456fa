/*
 * Runnable that hands the scanner's live device list, not a copy, to onDevicesFound;
 * BleScanController.stopScan posts it to the main thread.
 */
package ble.scan;

public final class ScanRefreshTask implements Runnable {
    public final BleScanner scanner;

    public ScanRefreshTask(BleScanner bleScanner) {
        this.scanner = bleScanner;
    }

    public final void run() {
        this.scanner.onDevicesFound(this.scanner.devices);
    }
}
