/*
 * Declares scan callbacks; only onScanStarted has a default, which does nothing.
 */
package com.dratanex.care.domain.repo;

import com.dratanex.care.domain.model.BleDevDiscovered;

public interface ScanListener {
    void onScanning(BleDevDiscovered discovered);
    void onScanFinished();

    default void onScanStarted(boolean first) {
    }
}
