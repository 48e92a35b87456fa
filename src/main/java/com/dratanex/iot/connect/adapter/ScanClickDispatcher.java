/*
 * Click listener that forwards a captured pair of objects and the clicked view to one of four
 * handlers, picked by kind. The handlers belong to the wallpaper, product group, product item and
 * scan-device adapters.
 */
package com.dratanex.iot.connect.adapter;

import android.view.View;

import com.dratanex.care.domain.device.setup.model.BleScanDevice;
import com.dratanex.care.domain.model.ProductGroup;
import com.dratanex.care.domain.model.ProductItem;
import com.dratanex.iot.connect.viewModel.PB610WallpaperItem;

public final class ScanClickDispatcher implements View.OnClickListener {
    public final Object arg;

    public final int kind;

    public final Object target;

    public ScanClickDispatcher(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Argument order differs by kind. Kind 0 expects the PB610WallpaperItem as target and the
        // adapter as arg, while the other kinds take the adapter as target. Any value other than 0
        // to 2 goes to ScanDeviceAdapter.
        switch (this.kind) {
            case 0:
                PB610WallpaperAdapter.onWallpaperClick((PB610WallpaperItem) this.target, (PB610WallpaperAdapter) this.arg, view);
                return;
            case 1:
                ProductGroupAdapter.onGroupClick((ProductGroupAdapter) this.target, (ProductGroup) this.arg, view);
                return;
            case 2:
                ProductItemAdapter.onProductClick((ProductItemAdapter) this.target, (ProductItem) this.arg, view);
                return;
            default:
                ScanDeviceAdapter.onDeviceClick((ScanDeviceAdapter) this.target, (BleScanDevice) this.arg, view);
                return;
        }
    }
}
