package com.dratanex.uikit.dialog;

import kotlin.jvm.functions.Function1;

/** Flow mapper that converts result values into dialog state objects. */
public final class DialogMessageMapper implements Function1 {
    @Override
    public final Object invoke(Object it) {
        // Holds no state and forwards every value to mapResult, so one instance can serve any
        // flow.
        return BaseDialogFragment$showFlowWithPriority$2.mapResult(it);
    }
}
