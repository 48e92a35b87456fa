package com.dratanex.care.domain.device.thing;

import kotlinx.coroutines.flow.e1_2;

public final class LoadingAndValueFlowSupplier implements kotlin.jvm.functions.Function0 {
    public final BaseThingProperty property;

    public LoadingAndValueFlowSupplier(BaseThingProperty baseThingProperty) {
        this.property = baseThingProperty;
    }

    @Override // gg.NoArgFunction
    public final Object invoke() {
        BaseThingProperty baseThingProperty = this.property;
        // Each call builds a new e1_2 over the property's loadingFlow and valueFlow(). Nothing is
        // cached between calls.
        return new e1_2(baseThingProperty.mutex.loadingFlow, baseThingProperty.valueFlow(), new BaseThingProperty$loadingAndValueFlow$2$1(null));
    }
}
