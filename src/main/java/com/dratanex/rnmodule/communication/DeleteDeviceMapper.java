package com.dratanex.rnmodule.communication;

import kotlin.jvm.functions.Function1;
import kotlin.r_2;

/**
 * Forwards to the deleteDevice onResult handler. The argument must be an r_2.
 */
public final class DeleteDeviceMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return UGRNDeviceModule$deleteDevice$1.onResult((r_2) obj);
    }
}
