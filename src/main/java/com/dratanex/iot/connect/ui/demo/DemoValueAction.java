/*
 * Zero-argument action with three outcomes: index 0 gives the callback 8, index 1 gives 1, and any
 * other index gives 2. The number is boxed to an Integer, and the callback's return value is
 * dropped in favour of Unit.
 */
package com.dratanex.iot.connect.ui.demo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Passes a fixed value, chosen by index, to the callback.
public final class DemoValueAction implements kotlin.jvm.functions.Function0 {
    public final int index;
    public final Function1 callback;

    public DemoValueAction(Function1 function1, int index) {
        this.index = index;
        this.callback = function1;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                callback.invoke(8);
                return Unit.INSTANCE;
            case 1:
                callback.invoke(1);
                return Unit.INSTANCE;
            // Covers every index except 0 and 1, so for example 5 and -1 both pass 2.
            default:
                callback.invoke(2);
                return Unit.INSTANCE;
        }
    }
}
