/*
 * Runnable that passes a fixed scanning flag to the scanner's onScanning; posting it to a handler
 * makes that call run on the handler's thread.
 */
package ble.scan;

public final class ScanEnabledTask implements Runnable {
    public final boolean enabled;
    public final BleScanner scanner;

    public ScanEnabledTask(BleScanner bleScanner, boolean enabled) {
        this.scanner = bleScanner;
        this.enabled = enabled;
    }

    public final void run() {
        this.scanner.onScanning(this.enabled);
    }
}
