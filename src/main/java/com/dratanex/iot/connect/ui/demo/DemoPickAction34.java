/*
 * Calls the captured callback with a number chosen by index. Index 0 passes 3, and any other
 * index, negative included, passes 4. The number is boxed to an Integer, and the callback's result
 * is discarded in favour of Unit.
 */
package com.dratanex.iot.connect.ui.demo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DemoPickAction34 implements kotlin.jvm.functions.Function0<Object> {
    public final int index;
    public final Function1 callback;

    public DemoPickAction34(Function1 function1, int index) {
        this.index = index;
        this.callback = function1;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                callback.invoke(3);
                return Unit.INSTANCE;
            default:
                callback.invoke(4);
                return Unit.INSTANCE;
        }
    }
}
