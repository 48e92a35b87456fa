/*
 * Runs one of two deferred actions chosen by kind. Kind 0 hands the wrapped BaseDialogFragment to
 * the showFlowWithPriority helper and returns its result; any other kind treats the target as a
 * DialogTextSlot and reports the current input text.
 */
package com.dratanex.uikit.dialog;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Flow action that runs a fragment step or reports the input dialog's text. */
public final class DialogAction implements Function0 {
    public final int kind;
    public final Object target;

    public DialogAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return BaseDialogFragment$showFlowWithPriority$2.handleFragment((BaseDialogFragment) this.target);
            default:
                DialogTextSlot slot = (DialogTextSlot) this.target;
                Function1 onTextChanged = slot.onTextChanged;
                if (onTextChanged != null) {
                    // The text comes from the UInputDialog held as the target of the slot's
                    // bridge; when onTextChanged is unset, nothing is read and Unit is returned.
                    onTextChanged.invoke(((UInputDialog) slot.bridge.target).getInputText());
                    return Unit.INSTANCE;
                } else {
                    return Unit.INSTANCE;
                }
        }
    }
}
