/*
 * Kotlin callback that takes a Bluetooth-enabled value. Kind 0 forwards it to a
 * ScanTargetDevFragment; other kinds pass it to a ScanDeviceActivity's view model.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScanStateObserver implements Function1 {
    public final int kind;
    public final Object owner;

    public ScanStateObserver(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override 
    public final Object invoke(Object p0) {
        int i = this.kind;
        Object obj = this.owner;
        switch (i) {
            // The boxed value goes through as-is, so a null reaches onBleStateChanged unchanged.
            case 0:
                ((ScanTargetDevFragment) obj).onBleStateChanged((Boolean) p0);
                return Unit.INSTANCE;
            default:
                ScanDeviceActivity scanDeviceActivity = (ScanDeviceActivity) obj;
                // Unboxing here throws NullPointerException if the value is null.
                boolean isEnabled = ((Boolean) p0).booleanValue();
                // The activity's current lifecycle state is sent with the flag, so the view model
                // can react to where the screen is in its lifecycle.
                scanDeviceActivity.getViewModel().onChangeBleEnabled(isEnabled, scanDeviceActivity.getLifecycle().getCurrentState());
                return Unit.INSTANCE;
        }
    }
}
