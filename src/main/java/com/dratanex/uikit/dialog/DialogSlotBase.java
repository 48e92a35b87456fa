package com.dratanex.uikit.dialog;

import function.NoArgFunction;
import app.lambda.DispatchFunction;

import kotlin.Unit;

/** Mutable slot used to configure a dialog from the host. */
public class DialogSlotBase<VB> {
    /**
     * All fields start null and stay so until the host assigns them.
     */
    public DispatchFunction binding;
    public androidx.compose.foundation.text.input.internal.selection.e_2 selectionState;
    public NoArgFunction<Unit> onCancel;
    public NoArgFunction<Unit> onConfirm;
    public NoArgFunction<Unit> onDismiss;
}
