/*
 * Runnable that waits 1.5 seconds and then starts an LE scan with no service filter, sending
 * results to the controller's scanner. The sleep blocks whatever thread runs it, and any failure,
 * including an interrupt, is logged rather than thrown.
 */
package ble.scan;

import logging.AppLogger;

import com.dratanex.log.LogLevel;

import ble.manager.BleManager;

public final class ScanStarter implements Runnable {
    public final BleScanController controller;

    public ScanStarter(BleScanController bleScanController) {
        this.controller = bleScanController;
    }

    public final void run() {
        try {
            Thread.sleep(1500L);
            BleManager.Holder.INSTANCE.getInstance().getAdapter().startLeScan(null, this.controller.callback);
        } catch (Exception e) {
            LogLevel level = AppLogger.level;
            AppLogger.log("f", "startLeScan-->" + e.getMessage(), e);
        }
    }
}
