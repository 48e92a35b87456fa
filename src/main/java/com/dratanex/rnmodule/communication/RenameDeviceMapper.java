package com.dratanex.rnmodule.communication;

import kotlin.jvm.functions.Function1;
import kotlin.r_2;

/**
 * Forwards to the rename onResult handler. The argument must be an r_2.
 */
public final class RenameDeviceMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return UGRNDeviceModule$rename$1.onResult((r_2) obj);
    }
}
