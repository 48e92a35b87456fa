/*
 * Long-click listener that appends a fixed tagged message through OnClickDemoScreenKt.appendLog,
 * using the captured state and log.
 */
package com.dratanex.iot.connect.ui.demo;

import android.view.View;

import androidx.compose.runtime.MutableState;

public final class DemoLongClickListener implements View.OnLongClickListener {
    public final StringBuilder log;
    public final MutableState state;

    public DemoLongClickListener(StringBuilder sb, MutableState state) {
        this.log = sb;
        this.state = state;
    }

    @Override
    public final boolean onLongClick(View view) {
        OnClickDemoScreenKt.appendLog(this.state, "[11-LongClick] long clicked \u2014 \u4e0d\u5e94\u88abhook", this.log);
        // Returning true marks the long click as consumed, so Android does not also fire the
        // view's regular click for the same press.
        return true;
    }
}
