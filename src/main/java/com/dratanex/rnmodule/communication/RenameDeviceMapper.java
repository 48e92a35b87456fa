package com.dratanex.rnmodule.communication;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Forwards to the rename onResult handler. The argument must be Unit.
 */
public final class RenameDeviceMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return UGRNDeviceModule.onRenameResult((Unit) obj);
    }
}
