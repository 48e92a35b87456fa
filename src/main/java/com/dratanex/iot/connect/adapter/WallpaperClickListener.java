/*
 * Click listener with two handlers chosen by kind: wallpaper selection in PB610WallpaperAdapter,
 * or the demo screen's text click, which receives a StringBuilder and a MutableState.
 */
package com.dratanex.iot.connect.adapter;

import android.view.View;

import androidx.compose.runtime.MutableState;

import com.dratanex.iot.connect.ui.demo.OnClickDemoScreenKt;
import com.dratanex.iot.connect.viewModel.PB610WallpaperItem;

public final class WallpaperClickListener implements View.OnClickListener {
    public final Object arg;

    public final int kind;

    public final Object target;

    public WallpaperClickListener(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 expects the wallpaper item as target and the adapter as arg. Every other kind
        // uses the default.
        switch (this.kind) {
            case 0:
                PB610WallpaperAdapter.onWallpaperSelectClick((PB610WallpaperItem) this.target, (PB610WallpaperAdapter) this.arg, view);
                return;
            default:
                OnClickDemoScreenKt.onTextClick((StringBuilder) this.target, (MutableState) this.arg, view);
                return;
        }
    }
}
