/*
 * Supplier that returns the titleLayout of the ScanTargetDevActivity's binding, read anew from
 * getBinding on every invoke.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import kotlin.jvm.functions.Function0;

public final class ScanTargetStateGetter implements Function0 {
    public final ScanTargetDevActivity activity;

    public ScanTargetStateGetter(ScanTargetDevActivity scanTargetDevActivity) {
        this.activity = scanTargetDevActivity;
    }

    @Override 
    public final Object invoke() {
        return this.activity.getBinding().titleLayout;
    }
}
