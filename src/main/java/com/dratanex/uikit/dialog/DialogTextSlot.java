/*
 * Extends the dialog slot with a text-change callback and with the bridge whose target
 * DialogAction reads as a UInputDialog to fetch the current input.
 */
package com.dratanex.uikit.dialog;

import android.view.View;

import com.dratanex.rnmodule.communication.SwitchInvoker;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Text-specific slot for dialogs that collect string input. */
public final class DialogTextSlot extends DialogSlotBase<View> {
    public final SwitchInvoker bridge;

    public Function1<? super String, Unit> onTextChanged;

    public DialogTextSlot(SwitchInvoker bridge) {
        super();
        this.bridge = bridge;
    }
}
