package com.dratanex.iot.connect.ui.dev.bind;

import android.os.SystemClock;

import androidx.lifecycle.LifecycleOwnerKt;

import com.dratanex.common.ext.CoroutineExtKt;
import com.dratanex.iot.connect.ui.dialog.UsbDeviceFoundDialogKt;
import com.dratanex.uikit.dialog.BaseDialogFragment;

import dispatch.BackgroundDispatcher;
import functions.NoArgFunction;
import kotlin.Unit;
import logging.AppLogger;

public final class UsbDeviceFoundAction implements NoArgFunction {
    public final ScanDeviceActivity activity;
    public final String deviceMac;
    public final String deviceName;
    public final String productId;

    /**
     * The constructor takes name, productId, mac, which differs from the field order. The
     * coroutine below takes name, mac, productId.
     */
    public UsbDeviceFoundAction(ScanDeviceActivity scanDeviceActivity, String deviceName, String productId, String deviceMac) {
        this.activity = scanDeviceActivity;
        this.deviceName = deviceName;
        this.productId = productId;
        this.deviceMac = deviceMac;
    }

    @Override
    public final Object invoke() {
        ScanDeviceActivity scanDeviceActivity = this.activity;
        String str = this.deviceName;
        String str2 = this.productId;
        String str3 = this.deviceMac;
        com.flyjingfish.android_aop_annotation.utils.CutProviderHolder clickInfo = ScanDeviceActivity.refreshClickInfo;
        // elapsedRealtime is monotonic, so this gap is unaffected by changes to the wall clock.
        long offlineMs = SystemClock.elapsedRealtime() - scanDeviceActivity.getUsbDeviceManager().lastResponseTime;
        // A lastResponseTime of 0 means no response was ever recorded and counts as offline.
        // Example: last response at 10000 ms and now 12500 ms gives 2500, which is over 2000, so
        // the dialog is dismissed. A gap of exactly 2000 still counts as online.
        if (scanDeviceActivity.getUsbDeviceManager().lastResponseTime == 0 || offlineMs > 2000) {
            AppLogger.log("ScanDeviceActivity", "showUsbDeviceFoundDialog: device offline (lastResponse=" + offlineMs + "ms ago), dismiss");
            BaseDialogFragment findUsbDeviceFoundDialog = UsbDeviceFoundDialogKt.findUsbDeviceFoundDialog(scanDeviceActivity);
            if (findUsbDeviceFoundDialog != null) {
                // This dismissal variant does not throw if the activity state has already been
                // saved.
                findUsbDeviceFoundDialog.dismissAllowingStateLoss();
            }
            scanDeviceActivity.usbDialogShowing = false;
        } else {
            // The add-and-navigate work runs on BackgroundDispatcher within the activity's
            // lifecycle scope.
            CoroutineExtKt.launchCoroutine$default(LifecycleOwnerKt.getLifecycleScope(scanDeviceActivity), BackgroundDispatcher.instance, null, new ScanDeviceActivity$addUsbDeviceAndNavigate$1(str, str3, str2, scanDeviceActivity, null), 2);
        }
        return Unit.INSTANCE;
    }
}
