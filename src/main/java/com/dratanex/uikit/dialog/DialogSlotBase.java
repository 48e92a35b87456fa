package com.dratanex.uikit.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Mutable slot used to configure a dialog from the host. */
public class DialogSlotBase<VB> {
    /**
     * All fields start null and stay so until the host assigns them.
     */
    public Function1<VB, Unit> binding;
    public Function0<Unit> selectionState;
    public Function0<Unit> onCancel;
    public Function0<Unit> onConfirm;
    public Function0<Unit> onDismiss;
}
