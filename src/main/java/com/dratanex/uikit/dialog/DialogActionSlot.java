package com.dratanex.uikit.dialog;

import android.view.View;

import app.lambda.ActionLambda;

/** Action-specific slot for dialogs that render a list of actions. */
public final class DialogActionSlot extends DialogSlotBase<View> {
    /**
     * Null until the host assigns it.
     */
    public ActionLambda itemState;
}
