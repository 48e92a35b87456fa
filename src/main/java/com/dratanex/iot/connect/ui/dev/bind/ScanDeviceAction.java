/*
 * Zero-argument Kotlin callback bound to a ScanDeviceActivity. Kind 0 asks the user to turn
 * Bluetooth on; any other kind clears the activity's USB-dialog flag.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import ble.manager.BleManager;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ScanDeviceAction implements Function0 {
    public final ScanDeviceActivity activity;
    public final int kind;

    public ScanDeviceAction(ScanDeviceActivity scanDeviceActivity, int kind) {
        this.kind = kind;
        this.activity = scanDeviceActivity;
    }

    @Override 
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The enable request is launched only when the BLE manager reports Bluetooth off.
                // The answer arrives through the activity's own result launcher, not through this
                // callback.
                if (!BleManager.Holder.INSTANCE.getInstance().isBluetoothEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.getIntentResultLauncher().launch(intent);
                }
                return Unit.INSTANCE;
            // Every branch returns Unit.INSTANCE so Kotlin callers receive the expected Unit
            // value.
            default:
                activity.setUsbDialogShowing(false);
                return Unit.INSTANCE;
        }
    }
}
