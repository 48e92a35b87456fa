package com.dratanex.uikit.dialog;

import kotlin.jvm.functions.Function1;

/** Flow mapper that converts result values into dialog state objects. */
public final class DialogMessageMapper implements Function1<Object, Boolean> {
    @Override
    public final Boolean invoke(Object it) {
        // Holds no state and forwards every value to mapResult, so one instance can serve any
        // flow.
        // An error state ends the request (DialogPriorityManager's dismissCondition).
        return it instanceof DialogState.ErrorState;
    }
}
