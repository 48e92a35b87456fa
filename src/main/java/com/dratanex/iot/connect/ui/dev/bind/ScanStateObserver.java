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

    /**
     * Kind 0 needs a ScanTargetDevFragment owner and returns that handler's result. Other kinds
     * need a ScanDeviceActivity and return Unit.
     */
    @Override 
    public final Object invoke(Object p0) {
        int i = this.kind;
        Object obj = this.owner;
        switch (i) {
            case 0:
                return ScanTargetDevFragment$initBleObserver$1.onBleStateChanged((ScanTargetDevFragment) obj, (Boolean) p0);
            default:
                ScanDeviceActivity scanDeviceActivity = (ScanDeviceActivity) obj;
                // Unboxing means a null value throws NullPointerException here.
                boolean isEnabled = ((Boolean) p0).booleanValue();
                com.flyjingfish.android_aop_annotation.utils.CutProviderHolder clickInfo = ScanDeviceActivity.refreshClickInfo;
                scanDeviceActivity.getViewModel().onChangeBleEnabled(isEnabled, scanDeviceActivity.getLifecycle().b());
                return Unit.INSTANCE;
        }
    }
}
