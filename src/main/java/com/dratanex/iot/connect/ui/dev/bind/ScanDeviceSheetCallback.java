/*
 * Bottom-sheet callback that ties the scan screen's header, sheet title and action buttons to the
 * sheet's slide position. It also flags whether a scan is requested once the sheet is fully open
 * or fully closed. The visual changes read the activity's current view-model state on each slide
 * event; the flag updates do not depend on that state.
 */
package com.dratanex.iot.connect.ui.dev.bind;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dratanex.iot.connect.viewModel.ScanUiState;
import com.dratanex.iot.connect.viewModel.ScanDeviceUiState;

import app.ui.binding.ScanDeviceBinding;
import ranges.RangeUtils;

public final class ScanDeviceSheetCallback extends BottomSheetBehavior.d_2 {
    public final ScanDeviceActivity activity;

    public ScanDeviceSheetCallback(ScanDeviceActivity scanDeviceActivity) {
        this.activity = scanDeviceActivity;
    }

    /**
     * Called with the sheet's slide offset. Fades views first, then updates scanRequested and
     * reapplies the UI state at either end of the travel.
     */
    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.d_2
    public final void b(View sheet, float slideOffset) {
        com.flyjingfish.android_aop_annotation.utils.CutProviderHolder clickInfo = ScanDeviceActivity.refreshClickInfo;
        ScanDeviceActivity scanDeviceActivity = this.activity;
        ScanDeviceUiState state = scanDeviceActivity.getViewModel().getUiState().getValue();
        // Skips all fading only when the device-list screen is shown with an empty list. Every
        // other state and list combination runs the fade.
        if (!(state.screenState instanceof ScanUiState.DeviceListState) || !state.deviceList.isEmpty()) {
            float sheetProgress = RangeUtils.clamp(slideOffset, 0.0f, 1.0f);
            // The header fades out over the first three quarters of travel. For example, offset
            // 0.5 gives 1 − 0.5/0.75 ≈ 0.33, and any offset from 0.75 up gives 0.
            float fadeOutAlpha = RangeUtils.clamp(1.0f - (sheetProgress / 0.75f), 0.0f, 1.0f);
            ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).headerView.setAlpha(fadeOutAlpha);
            // The title fades in over the last quarter. For example, offset 0.9 gives (0.9 −
            // 0.75)/0.25 = 0.6, and any offset up to 0.75 gives 0.
            float alpha = RangeUtils.clamp((sheetProgress - 0.75f) / 0.25f, 0.0f, 1.0f);
            ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).sheetTitleView.setAlpha(alpha);
            ScanUiState scanUiState = state.screenState;
            // After a failed pairing, both actions stay hidden and unclickable at every offset.
            // While loading, they follow the header's fade and stop taking clicks once fully
            // transparent.
            if (scanUiState instanceof ScanUiState.PairFailedState) {
                ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).primaryActionView.setAlpha(0.0f);
                ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).secondaryActionView.setAlpha(0.0f);
                ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).primaryActionView.setClickable(false);
                ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).secondaryActionView.setClickable(false);
            } else if (scanUiState instanceof ScanUiState.LoadingState) {
                ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).primaryActionView.setAlpha(fadeOutAlpha);
                ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).secondaryActionView.setAlpha(fadeOutAlpha);
                ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).primaryActionView.setClickable(fadeOutAlpha > 0.0f);
                ((ScanDeviceBinding) scanDeviceActivity.getSubBinding()).secondaryActionView.setClickable(fadeOutAlpha > 0.0f);
            }
        }
        // Only the exact ends change scanRequested. Offsets strictly between 0 and 1 leave the
        // last value and UI state untouched.
        if (slideOffset >= 1.0f) {
            scanDeviceActivity.scanRequested = true;
            ScanDeviceActivity.applyUiState$default(scanDeviceActivity, true);
        } else if (slideOffset <= 0.0f) {
            scanDeviceActivity.scanRequested = false;
            ScanDeviceActivity.applyUiState$default(scanDeviceActivity, false);
        }
    }

    /**
     * State changes are ignored; all behaviour is driven by slide offsets.
     */
    @Override // com.google.android.material.bottomsheet.BottomSheetBehavior.d_2
    public final void c(int newState, View sheet) {
    }
}
