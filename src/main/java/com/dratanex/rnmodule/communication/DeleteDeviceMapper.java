package com.dratanex.rnmodule.communication;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Forwards to the deleteDevice onResult handler. The argument must be Unit.
 */
public final class DeleteDeviceMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return UGRNDeviceModule.onDeleteResult((Unit) obj);
    }
}
