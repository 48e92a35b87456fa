/*
 * Button action that appends a fixed tagged message through OnClickDemoScreenKt.appendLog, using
 * the StringBuilder and MutableState captured at construction.
 */
package com.dratanex.iot.connect.ui.demo;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;

public final class DemoComposeButtonAction implements kotlin.jvm.functions.Function0 {
    public final StringBuilder log;
    public final MutableState state;

    public DemoComposeButtonAction(StringBuilder sb, MutableState state) {
        this.log = sb;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // appendLog takes the state first and the log last, the reverse of the constructor's
        // parameter order.
        OnClickDemoScreenKt.appendLog(this.state, "[14-ComposeButton] \u2014 \u4e0d\u5e94\u88abhook", this.log);
        return Unit.INSTANCE;
    }
}
