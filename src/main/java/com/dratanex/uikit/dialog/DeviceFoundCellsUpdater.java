/*
 * Rebuilds the device-found pager's indicator row and realigns the page after the device list has
 * changed, and runs as a posted Runnable. It works on the host dialog's shared fields: it clamps
 * currentPosition, reads devices, drives updateIndicator and the pager, and clears
 * pendingPosition. It does this only while the binding and adapter captured at construction are
 * still the dialog's current ones, compared by identity.
 */
package com.dratanex.uikit.dialog;

import android.view.View;
import android.widget.LinearLayout;

import util.CollectionUtils;
import databinding.DialogDeviceFoundBinding;
import util.DimensionUtils;

import com.dratanex.iot.connect.R;

import java.util.Collection;

/** Runnable that refreshes the device-found pager and indicator state after the device list changes. */
public final class DeviceFoundCellsUpdater implements Runnable {
    public final DeviceFoundDialog host;
    public final DialogDeviceFoundBinding container;
    public final DeviceFoundDialog.DeviceAdapter expectedStage;

    public DeviceFoundCellsUpdater(DeviceFoundDialog host, DialogDeviceFoundBinding container, DeviceFoundDialog.DeviceAdapter expectedStage) {
        this.host = host;
        this.container = container;
        this.expectedStage = expectedStage;
    }

    @Override
    public final void run() {
        DeviceFoundDialog dialog = host;
        DialogDeviceFoundBinding currentBinding = dialog.deviceBinding;
        DialogDeviceFoundBinding it = container;
        // Skip if the dialog was rebound or its adapter replaced since this update was posted.
        if (currentBinding == it && dialog.adapter == expectedStage) {
            // Clamps the saved page to the index CollectionUtils.lastIndex gives for the list, so
            // a shrunk list cannot leave the pager past its last page.
            dialog.currentPosition = Math.min(dialog.currentPosition,
                    CollectionUtils.lastIndex((Collection) dialog.devices));
            LinearLayout indicators = it.indicator;
            int size = dialog.devices.size();
            indicators.removeAllViews();
            // 4 and 0 are View.INVISIBLE and View.VISIBLE, so with zero or one device the row
            // keeps its space but shows nothing.
            indicators.setVisibility(size < 2 ? 4 : 0);
            if (size > 1) {
                indicators.setClipToOutline(true);

                // Adds one dot per device, each sized from dp_15 by dp_3 with the cell background;
                // the old dots were removed above, so the dot count equals size.
                for (int i = 0; i < size; i++) {
                    View dotView = new View(dialog.requireContext());
                    int width = DimensionUtils.getDimensionPx(R.dimen.dp_15, dotView);
                    int height = DimensionUtils.getDimensionPx(R.dimen.dp_3, dotView);
                    LinearLayout.LayoutParams lpDot = new LinearLayout.LayoutParams(width, height);
                    dotView.setLayoutParams(lpDot);
                    dotView.setBackgroundResource(R.drawable.uikit_bg_device_found_cell);
                    indicators.addView(dotView);
                }
            }

            dialog.updateIndicator(dialog.currentPosition);
            it.pager.setCurrentItem(dialog.currentPosition, false);
            dialog.pendingPosition = null;
        }
    }
}
