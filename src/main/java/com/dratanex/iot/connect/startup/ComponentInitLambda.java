/*
 * Adapts a one-argument function to DeferredComponentsInitializer.handleValue. The argument is
 * cast to Integer before the call, and Unit is returned afterwards.
 */
package com.dratanex.iot.connect.startup;

import kotlin.jvm.functions.Function1;

public final class ComponentInitLambda implements Function1 {
    @Override
    public final Object invoke(Object p0) {
        DeferredComponentsInitializer.handleValue((Integer) p0);
        return kotlin.Unit.INSTANCE;
    }
}
