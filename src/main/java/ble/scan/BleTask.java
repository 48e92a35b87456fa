/*
 * Runnable that does one of two jobs, picked by taskType, which the chosen constructor fixes at 0
 * or 1. Type 0 calls onScanStarted on a BleScanner. Type 1 treats the payload as a download task,
 * calls the static c_2.a on it and hands its c result on through a.h.a. If anything there throws,
 * the exception is set on that same result before it is handed on, so a result is delivered in
 * both cases.
 */
package ble.scan;

import ble.device.BleDevice;

public final class BleTask implements Runnable {
    public final int taskType;
    public final Object payload;

    public BleTask(com.rnfs.c_2 downloadTask) {
        this.taskType = 1;
        this.payload = downloadTask;
    }

    public final void run() {
        switch (this.taskType) {
            case 0:
                ((BleScanner) this.payload).onScanStarted();
                break;
            default:
                com.rnfs.c_2 downloadTask = (com.rnfs.c_2) this.payload;
                try {
                    com.rnfs.c_2.a(downloadTask, downloadTask.a, downloadTask.c);
                    downloadTask.a.h.a(downloadTask.c);
                } catch (Exception e) {
                    com.rnfs.b_2 result = downloadTask.c;
                    result.c = e;
                    downloadTask.a.h.a(result);
                }
                break;
        }
    }

    public BleTask(BleScanner bleScanner, BleDevice bleDevice) {
        this.taskType = 0;
        this.payload = bleScanner;
    }
}
