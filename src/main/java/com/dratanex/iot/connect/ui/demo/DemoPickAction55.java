/*
 * Calls the captured callback with 5 on both branches, so the index has no effect on what the
 * callback receives. The value is boxed to an Integer, and Unit is returned in place of the
 * callback's result.
 */
package com.dratanex.iot.connect.ui.demo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DemoPickAction55 implements kotlin.jvm.functions.Function0<Object> {
    public final int index;
    public final Function1 callback;

    public DemoPickAction55(Function1 function1, int index) {
        this.index = index;
        this.callback = function1;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                callback.invoke(5);
                return Unit.INSTANCE;
            default:
                callback.invoke(5);
                return Unit.INSTANCE;
        }
    }
}
