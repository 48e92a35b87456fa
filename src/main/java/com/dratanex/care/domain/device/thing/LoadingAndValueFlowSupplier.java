package com.dratanex.care.domain.device.thing;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class LoadingAndValueFlowSupplier<T> implements kotlin.jvm.functions.Function0<Flow<BaseThingProperty.LoadingAndValue<T>>> {
    public final BaseThingProperty<T> property;

    public LoadingAndValueFlowSupplier(BaseThingProperty<T> baseThingProperty) {
        this.property = baseThingProperty;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Flow<BaseThingProperty.LoadingAndValue<T>> invoke() {
        BaseThingProperty<T> baseThingProperty = this.property;
        // Each call builds a new combined flow over the property's loading flow and valueFlow(). Nothing is
        // cached between calls.
        return FlowKt.combine(baseThingProperty.getMutex().getLoading(), baseThingProperty.getValueFlow(), (loading, value, continuation) -> new BaseThingProperty.LoadingAndValue<>(loading, value));
    }
}
