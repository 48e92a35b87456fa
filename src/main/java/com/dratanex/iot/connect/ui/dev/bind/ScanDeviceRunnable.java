/*
 * Runnable that, when run, posts a further g1_2 task built from the activity and the value 11 onto
 * the activity's scan container view.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import androidx.appcompat.widget.g1_2;

import app.ui.binding.ScanDeviceBinding;

public final class ScanDeviceRunnable implements Runnable {
    public final ScanDeviceActivity activity;

    public ScanDeviceRunnable(ScanDeviceActivity scanDeviceActivity) {
        this.activity = scanDeviceActivity;
    }

    @Override
    public final void run() {
        com.flyjingfish.android_aop_annotation.utils.CutProviderHolder clickInfo = ScanDeviceActivity.refreshClickInfo;
        // Posting to containerView queues the task on that view's UI message queue, so it runs
        // after the current frame work instead of inline.
        ScanDeviceActivity scanDeviceActivity = this.activity;
        ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).containerView.post(new g1_2(scanDeviceActivity, 11));
    }
}
